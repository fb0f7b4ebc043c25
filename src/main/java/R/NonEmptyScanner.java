package R;

public class NonEmptyScanner
{
}
