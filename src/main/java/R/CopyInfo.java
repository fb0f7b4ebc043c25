package R;

/** A copy context that also tells the parts of a book how they are copied. */
public class CopyInfo extends core.CloneContext
{
}
