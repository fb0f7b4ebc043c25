package drawing;

public class DrawingClientController
{
}
