package spreadsheet;

public class SheetClientData
{
}
