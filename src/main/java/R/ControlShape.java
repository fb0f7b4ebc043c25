package R;

public class ControlShape
{
}
