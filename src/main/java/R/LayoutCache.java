package R;

public class LayoutCache
{
}
