package drawing.escher;

import app.gfx.SizeD;
import core.BorrowingClient;
import core.CloneContext;
import core.DstCopyable;
import core.NotAllowedException;
import core.ShapeAnchor;
import spreadsheet.ClientTextbox;

/** The sheet side of a drawing: the drawing layer asks it about anchors, permissions and changes. */
public interface DrawingClient extends core.DstCopyable, base.PoolOwner, BorrowingClient
{
	DstCopyable getDstCopy(CloneContext context);

	void checkAllowNewShapes() throws NotAllowedException;

	/** Whether shape may be selected; type 0 selects the shape, 5 its text. */
	void checkAllowSelection(ShapeImpl shape, short type) throws NotAllowedException;

	/**
	 * GroupShape calls this before ungrouping or changing the z-order, so a throw leaves the group
	 * as it was.
	 */
	void checkAllowChanges(ShapeImpl shape) throws NotAllowedException;

	/** The client anchor for anchor: clientAnchor set from it, or a new one when clientAnchor is null. */
	ClientAnchor getClientAnchor(ClientAnchor clientAnchor, Anchor anchor);

	ShapeAnchor getShapeAnchor(ClientAnchor clientAnchor);

	/**
	 * Writes the size of clientAnchor, in EMUs, into size.
	 */
	void getSizeEMUs(ClientAnchor clientAnchor, SizeD size);

	/** Sizes clientAnchor to cxEMUs by cyEMUs from its top left corner. */
	void setSizeEMUs(ClientAnchor clientAnchor, long cxEMUs, long cyEMUs);

	/** Called before the anchor of shape changes. */
	void onPlacingShape(ShapeImpl shape);

	/** Called after the anchor of shape changed. */
	void onPlacedShape(ShapeImpl shape);

	void onDeleteShape(ShapeImpl shape);

	/** Called when shape goes into a group, which takes its place on the sheet. */
	void onGroupShape(ShapeImpl shape);

	/** Called when shape comes out of a group back onto the sheet. */
	void onUngroupShape(ShapeImpl shape);

	/** The rectangle of clientAnchor, in EMUs from the top left of the sheet. */
	void getRectEMUs(ClientAnchor clientAnchor, app.gfx.RectD rect);

	/** A new client anchor over the rectangle left, top, right, bottom in EMUs. */
	ClientAnchor getClientAnchor(long left, long top, long right, long bottom);

	/** Gives a shape that is added its client data and the next number of the shapes of the sheet. */
	void initNewShape(ShapeImpl shape);

	/** Called after shape joined the drawing. */
	void onAddShape(ShapeImpl shape);

	void setModified();

	ClientTextbox createClientTextbox();

	BaseShapeFormat createShapeFormat(DrawingGroup group);
}
