package drawing;

public class DrawingController extends M.ClientController
{
}
