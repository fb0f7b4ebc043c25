package R;

public class RangeHolder
{
}
