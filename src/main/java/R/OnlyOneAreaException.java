package R;

import com.mirafen.CellException;

public class OnlyOneAreaException extends CellException
{
}
