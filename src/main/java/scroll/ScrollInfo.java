package scroll;

public class ScrollInfo
{
}
