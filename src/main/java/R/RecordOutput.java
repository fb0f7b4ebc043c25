package R;

public class RecordOutput
{
}
