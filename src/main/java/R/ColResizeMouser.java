package R;

public class ColResizeMouser
{
}
