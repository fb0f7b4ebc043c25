package R;

public class OutlineInfo
{
}
