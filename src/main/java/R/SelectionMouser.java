package R;

public class SelectionMouser
{
}
