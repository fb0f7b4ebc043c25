package R;

import app.gfx.DeviceContext;
import app.gfx.Extent;
import app.gfx.Rect;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import drawing.escher.ClientAnchor;
import drawing.escher.Persistence;
import drawing.escher.ShapeContainer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JCheckBox;

import M.ClientController;
import device.DeviceAdapter;

public class CheckBoxField extends ComboBox {

public CheckBoxField (Worksheet sheet, FieldHandler fhandler, ClientAnchor drawing) {
this (sheet, fhandler, drawing, false);
}

public CheckBoxField (Worksheet sheet, ShapeContainer sc, ClientAnchor dwg, boolean createShape) {

super (sheet, sc, dwg, (short) 11, createShape);

Model model = (Model) getModel();
model.setType(2);

}

public CheckBoxField (Worksheet sheet, Persistence.Stub stub) {
super (sheet, stub);
}

protected CheckBoxField (CheckBoxField cb, core.CloneContext ctx) {
super (cb, ctx);
}

protected core.CellCopyable copy (core.CloneContext ctx) {
return new CheckBoxField(this, ctx);
}

protected void copyFrom (core.CellState cs2, core.CloneContext ctx) {
CheckBoxField cb = (CheckBoxField) cs2;
row = cb.row;
col = cb.col;
checkBox.setText(cb.checkBox.getText());
checkBox.setSelected(cb.checkBox.isSelected());
super.copyFrom(cs2, ctx);
}

public int getValue() throws CellException {

// Checked gives 1 and unchecked gives 0.
return (checkBox.isSelected() ? 1 : 0);

}

/**
 * The linked cell; both stay -1 until setCell is called.
 */
int row = -1;
int col = -1;

public MyCheckBox getCheckBox () {
return checkBox;
}

MyCheckBox checkBox = new MyCheckBox();

public void setCheckBoxLabel (String name) {
checkBox.setLabel(name);
}

public void toggleState () {
// Only the linked cell is written; the box itself changes when setCell reads the cell back. A
// CellException is ignored, leaving cell and box as they were. A box linked to no cell changes
// itself.
boolean state = !checkBox.isSelected();
if (row < 0) {
checkBox.setSelected(state);
return;
}
try {
linkSheet().setLogical(row, col, state);
} catch (CellException e) {
}
}

public void setCheckedValue (boolean b) {
checkBox.setSelected(b);
}

public void setCell (short sizeChar, int row, int col) {
this.row = row;
this.col = col;
try {
// On a read failure the box keeps its previous state.
boolean state = linkSheet().getLogical(row, col);
checkBox.setSelected(state);
} catch (CellException e) {
}
}

/** The sheet of the linked cell: the one that the link names, else the box's own. */
private Worksheet linkSheet () {
Formula link = ((Model) getModel()).linkFormula();
Worksheet sheet = link != null && link.m_firstToken instanceof db.filter.RefToken ? ((db.filter.RefToken) link.m_firstToken).m_sheet : null;
return sheet != null ? sheet : m_sheet;
}

public class MyCheckBox extends JCheckBox {

/**
 * The rectangle uses the same coordinates as getBounds(), i.e. the parent's.
 */
public void setBoundsClip (int x, int y, int w, int h) {
if (clipRect == null) {
clipRect = new Rectangle();
}
clipRect.setBounds(x, y, w, h);
}

public void paint (Graphics g) {

if (clipRect == null) {
super.paint(g);
return;
}

// An empty clip paints nothing, while a null clip paints without clipping.
if ((clipRect.width <= 0) || (clipRect.height <= 0)) {
return;
}

Shape oldClip = null;
Rectangle bounds = getBounds();

if (!bounds.intersects(clipRect)) {
return;
}

// A clip is applied only when the box is partly outside. It is translated into the box's own
// coordinates by subtracting the bounds origin.
if (!bounds.intersection(clipRect).equals(bounds)) {

	oldClip = g.getClip();
	g.clipRect(clipRect.x - bounds.x, clipRect.y - bounds.y, clipRect.width, clipRect.height);

}

super.paint(g);

// Restoring the clip keeps later painting on the shared Graphics unaffected.
if (oldClip != null) {
g.setClip(oldClip);
}

}

};

/**
 * Not serialised, so after deserialisation it is null and the box paints unclipped.
 */
private transient Rectangle clipRect;

//--------------------- Here starts the Controller class -------------------

public static class Controller extends ComboBox.Controller {

public Controller (View view) {
super (view);
}

public ComboBox.ClickerMouser createClickerMouser () {
return new ClickerMouser(this);
}

};

//--------------------- Here starts the View class -------------------

public static class View extends ComboBox.View {

private core.TextRun renderer = new core.TextRun();

private Extent painter = new Extent();

public View (CellFrame cell) {
super (cell);

add (getFieldController().getFcFieldButton().getCheckBox(), true);

}

/**
* @param x is the left offset relative to this cell (and window).
* @param y is the top offset relative to this cell (and window).
* @return true if the point lies within the view rect.
*/
public boolean hit (int x, int y) {

int w = getViewRect().getWidth();
int h = getViewRect().getHeight();

// Half-open: x equal to the width or y equal to the height is outside.
return ((x >= 0) && (y >= 0) && (x < w) && (y < h));

}

/**
* Positions the check box inside the cell and clips it to the painter's drawing area.
*/
public void paint (DeviceContext dc, int x, int y, int w, int h) {

FieldSheetView fcv = getFieldController();
CheckBoxField field = fcv.getFcFieldButton();
MyCheckBox cb = field.getCheckBox();

// clip the check box to the painter's drawing clip rect

Rect viewRect = new Rect();
GridPainter painter = getPainter();
painter.getDrawingClipRect(viewRect);
cb.setBoundsClip(viewRect.left, viewRect.top, viewRect.getWidth(), viewRect.getHeight());

Rect rc = fcv.getRC();
// The box is inset one pixel on each side of the cell. For example, a cell 100 wide gives a box 98
// wide starting at left + 1.
cb.setBounds(rc.left + 1, rc.top + 1, rc.getWidth() - 2, rc.getHeight() - 2);

Persistence.Adapter adapter = (Persistence.Adapter) ((View) getFieldController().getView()).getAdapter();

}

/// Removes the check box from the view
public void destroy () {

FieldSheetView fcv = getFieldController();
// destroy may run on a partly built view, so a missing controller or field just skips the removal.
if (fcv == null) {
return;
}

CheckBoxField field = fcv.getFcFieldButton();
if (field == null) {
return;
}

remove(field.getCheckBox(), true);

}

private FieldSheetView getFieldController () {
return (FieldSheetView) m_fcv;
}

//--------------------- Here it ends ------------------------

};

//--------------------- Here starts the ClickerMouser class -------------------

public static class ClickerMouser extends ComboBox.ClickerMouser {

ClickerMouser (Controller controller) {
super (controller);
}

public boolean down () {

boolean retVal = false;

View view = (View) getView();

// The view is prepared before the cell is toggled, and the client is repainted after.
view.m_fcv.m_ssView.prepareForClick();

Persistence.Adapter adapter = (Persistence.Adapter) view.getAdapter();
device.DeviceAdapter ca = adapter.getClient();
ClientController cc = ca.getController();

CheckBoxField field = view.getFieldController().getFcFieldButton();
field.toggleState();
ca.invalidate();

// Only a ViewHost controller is told of the click.
if (cc instanceof CellEditController) {
GRObject grob = new GRObject (field);
((CellEditController) cc).notifyObjClicked(grob);
}

view.actionPerformed(getView());

// Always returns true.
retVal = true;

return retVal;

}

public boolean move () {
return super.move();
}

public boolean up () {
return super.up();
}

public boolean hit () {
return super.hit();
}

};

};
