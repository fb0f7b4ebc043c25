package drawing;

public class ShapeInfo
{
}
