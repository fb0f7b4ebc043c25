package R;

public class Popup
{
}
