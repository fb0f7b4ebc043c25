package R;

public class ThemeData
{
}
