package R;

public class XmlEncoder
{
}
