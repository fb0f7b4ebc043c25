package R;

public class EditBarController
{
}
