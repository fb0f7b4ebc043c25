package H;

public class ClipText
{
}
