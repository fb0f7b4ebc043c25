package swing;

public class SwingScrollbar
{
}
