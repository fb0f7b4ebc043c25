package common;

import com.mirafen.CellException;

/**
 * Text that does not read as a formula or a cell reference.
 */
public class FormulaException extends CellException
{
}
