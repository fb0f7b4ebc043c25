package R;

public class CheckBoxShapeView
{
}
