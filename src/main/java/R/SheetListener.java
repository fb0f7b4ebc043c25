package R;

import com.mirafen.GRObject;

/**
* Receives notifications about a sheet: modifications, selection and view
* changes, and objects gaining or losing the focus.
*/ 
public interface SheetListener extends DragTool {

/**
 * Called with no arguments; listeners must query the sheet for details.
 */
void modified();

void selectionChanged();

void viewChanged();

void viewUpdate();

void objectGotFocus(GRObject obj);

void objectLostFocus(GRObject obj);

void objectValueChanged(GRObject obj);

}
