package R;

public class Resources
{
}
