package swing;

public abstract class PanelActionListener
{
}
