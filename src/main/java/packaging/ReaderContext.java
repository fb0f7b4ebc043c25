package packaging;

public class ReaderContext
{
}
