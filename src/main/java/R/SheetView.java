package R;

public class SheetView
{
}
