package R;

public class SpanEntry
{
}
