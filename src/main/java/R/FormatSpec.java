package R;

public class FormatSpec
{
}
