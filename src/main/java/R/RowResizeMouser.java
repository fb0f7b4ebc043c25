package R;

public class RowResizeMouser
{
}
