package R;

public class FillHandleMouser
{
}
