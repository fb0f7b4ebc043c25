package xmlreader;

public class XmlNamespaces
{
}
