package spreadsheet;

public class ClientTextbox
{
}
