package records;

public abstract class XF
{
}
