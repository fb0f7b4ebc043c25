package R;

public class IndexList
{
}
