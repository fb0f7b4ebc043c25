package R;

public class BookViewInfo
{
}
