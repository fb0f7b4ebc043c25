package R;

public class ButtonShapeView
{
}
