package R;

public abstract class AnchorArea
{
}
