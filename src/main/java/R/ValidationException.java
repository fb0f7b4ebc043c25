package R;

import com.mirafen.CellException;

public class ValidationException extends CellException
{
}
