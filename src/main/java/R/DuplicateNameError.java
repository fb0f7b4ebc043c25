package R;

import BI.ErrorBase;

import com.mirafen.CellException;

/**
 * Represents an ErrorBase for when two objects cannot have the same name,
 * such as two sheets, code names or objects.
 */
public class DuplicateNameError extends ErrorBase 
{
	/**
	 * Only the sheet-name type passes a third argument to EType. The other two use the
	 * two-argument form.
	 */
	public static final CellException.EType eDuplicateSheetName = 
		new CellException.EType(NameErrors.class, 1073741833, (short)50);
	
	public static final CellException.EType eDuplicateCodeName  = 
		new CellException.EType(NameErrors.class, 1073741834);
	
	public static final CellException.EType eDuplicateObjectName = 
		new CellException.EType(NameErrors.class, 1073741854);
	
	/**
	 * The error type is handed to ErrorBase unchanged.
	 */
	public DuplicateNameError (CellException.EType error)
	{
		super(error);
	}
}
