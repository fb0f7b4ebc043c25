package drawing;

public class DrawingController
{
}
