package R;

public class DropDownShapeView
{
}
