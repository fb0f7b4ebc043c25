package R;

public class LayoutInfo
{
}
