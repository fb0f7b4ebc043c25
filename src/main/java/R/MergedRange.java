package R;

public abstract class MergedRange
{
}
