package R;

public class EditBarController extends M.ClientController
{
}
