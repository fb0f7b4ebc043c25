package R;

public class EvalResult
{
}
