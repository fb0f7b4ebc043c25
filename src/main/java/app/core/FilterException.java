package app.core;

import com.mirafen.CellException;

public class FilterException extends CellException
{
}
