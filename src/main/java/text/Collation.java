package text;

public class Collation
{
}
