package R;

public class BookContext
{
}
