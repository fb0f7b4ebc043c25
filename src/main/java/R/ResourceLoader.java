package R;

public class ResourceLoader
{
}
