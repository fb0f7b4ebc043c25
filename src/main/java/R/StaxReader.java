package R;

public class StaxReader
{
}
