package R;

public class ColorScale
{
}
