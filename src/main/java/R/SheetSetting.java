package R;

public class SheetSetting
{
}
