package control;

public abstract class BaseController extends M.ClientController implements drawing.DrawingClientController
{
}
