package R;

import app.gfx.GfxObject;

/**
 * Use this for classes which contain access to a Book.
 */
public interface BookHolder extends GfxObject
{
	/**
	 * A holder is also a GfxObject and gives access to its Workbook.
	 */
	public Workbook getBook();
}
