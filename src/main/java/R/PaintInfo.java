package R;

public class PaintInfo
{
}
