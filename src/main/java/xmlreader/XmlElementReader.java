package xmlreader;

public class XmlElementReader
{
}
