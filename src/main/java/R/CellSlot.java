package R;

public class CellSlot
{
}
