package R;

public class ResultBuffer
{
}
