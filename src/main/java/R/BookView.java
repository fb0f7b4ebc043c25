package R;

public class BookView
{
}
