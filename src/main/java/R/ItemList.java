package R;

public class ItemList
{
}
