package R;

public class DxfFormat
{
}
