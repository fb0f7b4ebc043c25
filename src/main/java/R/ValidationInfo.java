package R;

public class ValidationInfo
{
}
