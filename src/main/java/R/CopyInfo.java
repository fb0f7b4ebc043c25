package R;

public class CopyInfo
{
}
