package R;

public class ObjectAnchor
{
}
