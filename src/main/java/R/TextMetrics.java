package R;

public class TextMetrics
{
}
