package R;

public class ViewHandler
{
}
