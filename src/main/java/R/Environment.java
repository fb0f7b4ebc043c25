package R;

public class Environment
{
}
