package R;

public class StyleParser
{
}
