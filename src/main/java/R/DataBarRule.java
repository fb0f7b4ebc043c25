package R;

public class DataBarRule
{
}
