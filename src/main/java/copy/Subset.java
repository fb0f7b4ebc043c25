package copy;

public class Subset
{
}
