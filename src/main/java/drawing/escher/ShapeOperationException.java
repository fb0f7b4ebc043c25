package drawing.escher;

import com.mirafen.CellException;

public class ShapeOperationException extends CellException
{
}
