package hyperlink;

public class Hyperlink
{
}
