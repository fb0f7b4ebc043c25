package R;

public class BookSource
{
}
