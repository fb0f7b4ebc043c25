package swing;

public class ComboBoxPopupPanel
{
}
