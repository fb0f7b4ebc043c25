package xmlreader;

public class XmlReaderFactory
{
}
