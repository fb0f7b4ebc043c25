package R;

public class FillMouser
{
}
