package R;

public class Workbook
{
}
