package filter;

public class AutoFilter
{
}
