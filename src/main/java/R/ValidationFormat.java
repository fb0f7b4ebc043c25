package R;

public class ValidationFormat
{
}
