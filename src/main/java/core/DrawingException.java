package core;

import com.mirafen.CellException;

/** An error of the drawing of a sheet. */
public class DrawingException extends CellException
{
}
