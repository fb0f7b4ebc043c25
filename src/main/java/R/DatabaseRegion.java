package R;

public class DatabaseRegion
{
}
