package R;

public class SlotRow
{
}
