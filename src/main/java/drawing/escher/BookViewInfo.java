package drawing.escher;

public class BookViewInfo
{
}
