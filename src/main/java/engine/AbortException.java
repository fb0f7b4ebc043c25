package engine;

import com.mirafen.CellException;

/**
 * An action was abandoned, after the user was told why.
 */
public class AbortException extends CellException
{
}
