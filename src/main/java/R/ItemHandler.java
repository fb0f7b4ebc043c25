package R;

public class ItemHandler
{
}
