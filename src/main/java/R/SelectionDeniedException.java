package R;

import com.mirafen.CellException;

public class SelectionDeniedException extends CellException
{
}
