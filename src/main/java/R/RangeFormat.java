package R;

public class RangeFormat
{
}
