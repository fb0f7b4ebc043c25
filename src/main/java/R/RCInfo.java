package R;

public class RCInfo
{
}
