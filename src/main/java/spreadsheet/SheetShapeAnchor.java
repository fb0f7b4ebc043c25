package spreadsheet;

public class SheetShapeAnchor
{
}
