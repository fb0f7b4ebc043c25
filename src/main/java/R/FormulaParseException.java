package R;

import com.mirafen.CellException;

public class FormulaParseException extends CellException
{
}
