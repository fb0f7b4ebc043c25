package R;

public class EditInfo
{
}
