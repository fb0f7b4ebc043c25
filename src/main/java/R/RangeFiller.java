package R;

public class RangeFiller
{
}
