package R;

public class Entry
{
}
