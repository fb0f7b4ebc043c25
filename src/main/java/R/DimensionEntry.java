package R;

public class DimensionEntry
{
}
