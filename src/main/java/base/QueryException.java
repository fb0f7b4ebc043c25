package base;

import com.mirafen.CellException;

/** An error in the criteria of a database query. */
public class QueryException extends CellException
{
}
