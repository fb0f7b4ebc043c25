package R;

public interface ComboBoxListener
{
}
