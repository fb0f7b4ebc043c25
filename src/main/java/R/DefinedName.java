package R;

public class DefinedName
{
}
