package R;

public class TextboxEditor
{
}
