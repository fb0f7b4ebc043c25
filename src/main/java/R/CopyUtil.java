package R;

public class CopyUtil
{
}
