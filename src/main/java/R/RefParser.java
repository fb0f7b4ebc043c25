package R;

public class RefParser
{
}
