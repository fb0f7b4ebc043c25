package R;

public class FieldSheetView
{
}
