package R;

public class ContextIds
{
}
