package R;

public class DeleteMouser
{
}
