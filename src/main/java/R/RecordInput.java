package R;

public class RecordInput
{
}
