package R;

public class EditBar
{
}
