package R;

public class SheetEdits
{
}
