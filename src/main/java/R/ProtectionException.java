/*
 * Defines a sheet exception for protection failures, with three shared error types for locked
 * cells, a protected sheet and a protected book, each built from the ErrorMessages class and two
 * fixed codes.
 */
package R;

import BI.ErrorMessages;
import BI.SheetException;

import com.mirafen.CellException;

public class ProtectionException extends SheetException
{
  public static final CellException.EType eLockedCells = 
   new CellException.EType( ErrorMessages.class, 1073741863, (short)29);

  public static final CellException.EType eSheetIsProtected = 
   new CellException.EType( ErrorMessages.class, 1073741905, (short)71);

  public static final CellException.EType eBookIsProtected = 
   new CellException.EType( ErrorMessages.class, 1073741937, (short)71);

  public ProtectionException() { }

  public ProtectionException(CellException.EType type)
  {
    super(type);
  }
}
