package app.filter;

import com.mirafen.CellException;

public class ExtractException extends CellException
{
}
