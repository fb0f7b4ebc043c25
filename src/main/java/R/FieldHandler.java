package R;

public class FieldHandler
{
}
