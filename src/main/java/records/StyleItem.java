package records;

public class StyleItem
{
}
