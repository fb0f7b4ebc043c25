package R;

public class ColumnSpec
{
}
