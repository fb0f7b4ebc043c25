package R;

public class AreaSet
{
}
