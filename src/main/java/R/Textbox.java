package R;

public class Textbox
{
}
