package R;

public interface SheetConstants
{
}
