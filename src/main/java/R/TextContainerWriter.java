package R;

public class TextContainerWriter
{
}
