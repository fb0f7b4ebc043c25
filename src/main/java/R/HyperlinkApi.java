package R;

public class HyperlinkApi
{
}
