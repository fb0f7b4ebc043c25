package swing;

public class SwingBoundedRangeAdapter
{
}
