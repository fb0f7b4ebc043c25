package R;

public class SheetProperties
{
}
