package R;

public class CompiledFormat
{
}
