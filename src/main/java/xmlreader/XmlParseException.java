package xmlreader;

public class XmlParseException extends Exception
{
}
