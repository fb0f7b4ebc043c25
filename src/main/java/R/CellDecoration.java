package R;

public interface CellDecoration
{
}
