package R;

public class EditState
{
}
