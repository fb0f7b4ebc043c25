package R;

public class FlagBuffer
{
}
