package R;

import com.mirafen.CellException;

public class SheetEditException extends CellException
{
}
