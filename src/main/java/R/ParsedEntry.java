package R;

public class ParsedEntry
{
}
