package R;

public class CellSource
{
}
