package R;

public class IconSetRule
{
}
