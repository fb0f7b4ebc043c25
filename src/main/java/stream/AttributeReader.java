package stream;

public class AttributeReader
{
}
