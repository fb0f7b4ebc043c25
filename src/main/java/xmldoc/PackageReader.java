package xmldoc;

public class PackageReader
{
}
