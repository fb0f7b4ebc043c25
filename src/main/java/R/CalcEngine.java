package R;

public class CalcEngine
{
}
