package R;

public class HlsValues
{
}
