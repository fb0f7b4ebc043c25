package R;

public class HeaderEntry
{
}
