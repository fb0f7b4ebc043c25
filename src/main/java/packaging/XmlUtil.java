package packaging;

public class XmlUtil
{
}
