package R;

public class NameErrors
{
}
