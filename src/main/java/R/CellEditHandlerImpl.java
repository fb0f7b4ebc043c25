package R;

public class CellEditHandlerImpl
{
}
