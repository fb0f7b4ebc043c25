package R;

public class LineList
{
}
