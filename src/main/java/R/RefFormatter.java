package R;

public class RefFormatter
{
}
