package swing;

public class MultiFontEditor
{
}
