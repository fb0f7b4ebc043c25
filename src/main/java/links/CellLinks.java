package links;

public class CellLinks
{
}
