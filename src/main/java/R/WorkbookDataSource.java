package R;

public class WorkbookDataSource
{
}
