package R;

public class ViewContext
{
}
