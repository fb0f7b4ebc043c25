package R;

public class SheetPainter
{
}
