package R;

public class CellMouser
{
}
