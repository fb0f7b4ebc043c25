package drawing.escher;

import com.mirafen.CellException;

public class RegroupException extends CellException
{
}
