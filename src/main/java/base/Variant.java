package base;

public class Variant
{
}
