package R;

public class RangeDragMouser
{
}
