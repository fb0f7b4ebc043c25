package R;

public class RCType
{
}
