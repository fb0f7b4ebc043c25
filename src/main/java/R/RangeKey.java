package R;

public class RangeKey
{
}
