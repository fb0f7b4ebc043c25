package R;

public class DimensionInfo
{
}
