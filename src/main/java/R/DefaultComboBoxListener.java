package R;

public class DefaultComboBoxListener
{
}
