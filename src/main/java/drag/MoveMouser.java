package drag;

public class MoveMouser
{
}
