package R;

public class SheetViewInfo
{
}
