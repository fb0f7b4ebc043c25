package drawing.escher;

public class ReaderClient
{
}
