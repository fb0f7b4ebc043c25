package R;

public class DefaultReader
{
}
