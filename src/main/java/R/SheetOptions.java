package R;

public class SheetOptions
{
}
