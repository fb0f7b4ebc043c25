package hyperlink;

public class HyperlinkList
{
}
