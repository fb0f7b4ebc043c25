package R;

public class Selection
{
}
