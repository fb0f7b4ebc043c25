package R;

public class CustomShapeView
{
}
