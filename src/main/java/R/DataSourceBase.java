package R;

public class DataSourceBase
{
}
