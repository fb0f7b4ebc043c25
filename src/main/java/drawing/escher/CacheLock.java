package drawing.escher;

public class CacheLock
{
}
