package R;

import com.mirafen.CellException;

public class ShiftException extends CellException
{
}
