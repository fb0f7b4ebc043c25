/*
 * Keeps a sheet's drawing together with the set of its selected shapes and gives the drawing a
 * sheet-specific API. That API turns a comment request into a text shape at a client anchor and
 * builds anchors and charts from cell positions. It also reads and changes the selection, and
 * after grouping or ungrouping the resulting shapes are the ones selected. Deleting a shape drops
 * it from the selection before the drawing removes it.
 */
package R;

import base.Poolable;
import core.CloneContext;
import core.LoadContext;
import core.ShapeAnchor;
import com.mirafen.CellException;
import drawing.DrawingSelection;
import core.NotAllowedException;
import drawing.escher.Anchor;
import drawing.escher.DrawingApi;
import drawing.escher.DrawingClient;
import drawing.escher.ShapeType;
import drawing.escher.TextShape;
import drawing.escher.DrawingGroup;
import drawing.escher.ShapeApi;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.ShapeRange;
import drawing.escher.ShapeRangeApi;
import spreadsheet.SheetShapeAnchor;

/** The drawing of a sheet, as the sheet's pool keeps it, with the selection of its shapes. */
public class FieldHandler extends ShapeContainer implements Poolable
{
	/**
	 * The field initializer runs for every instance, so a copy made through makeDstCopy gets a new
	 * selection of its own rather than the source's.
	 */
	private final DrawingSelection selection = new DrawingSelection();

	public FieldHandler(DrawingClient client, DrawingGroup group)
	{
		super(client, group);
	}

	public FieldHandler(DrawingClient client, DrawingGroup group, int clonedKey, LoadContext context)
	{
		super(client, group, clonedKey, context);
	}

	protected FieldHandler(FieldHandler src, CloneContext context)
	{
		super(src, context);
	}

	@Override
	protected core.CellCopyable makeDstCopy(CloneContext context)
	{
		return new FieldHandler(this, context);
	}

	@Override
	protected API createApi()
	{
		return new SheetApi();
	}

	/** The shapes selected in the drawing. */
	public DrawingSelection getDrawingSelection()
	{
		return selection;
	}

	@Override
	public void deleteShape(ShapeImpl shape) throws core.ObjectException
	{
		// Removed from the selection before the shape itself, so even if the deletion throws, the
		// selection no longer lists it.
		selection.remove(shape);
		super.deleteShape(shape);
	}

	/** The API of the drawing of a sheet: anchors in its cells and the selection of its shapes. */
	class SheetApi extends API
	{
		/** Adds a shape of the type; a comment (type 4) is a text shape that belongs to a cell. */
		@Override
		public ShapeApi addShape(ShapeType shapeType, Anchor clientAnchor) throws NotAllowedException
		{
			if (shapeType.getValue() != DrawingApi.eShapeComment.getValue())
				return super.addShape(shapeType, clientAnchor);
			// Comments skip the generic path: after the new-shape check, a TextShape is made at
			// the client anchor and given its properties. It is then added, and the object layout
			// is invalidated before its API is returned.
			getClient().checkAllowNewShapes();
			TextShape comment = new TextShape(FieldHandler.this, getClient().getClientAnchor(null, clientAnchor));
			comment.initProperties();
			FieldHandler.this.addShape(comment);
			invalidateObjLayout();
			return comment.getAPI();
		}

		@Override
		public ShapeAnchor createShapeAnchor(double col1, double row1, double col2, double row2)
		{
			// Arguments come column first, then row; Worksheet.fromDrawingClient finds the sheet
			// that belongs to this drawing's client.
			return SheetShapeAnchor.fromCells(Worksheet.fromDrawingClient(getClient()), col1, row1, col2, row2);
		}

		@Override
		public ChartImpl.API addChart(ShapeAnchor anchor) throws CellException
		{
			return new ChartImpl.API(ChartImpl.add(FieldHandler.this, getClient().getClientAnchor(null, anchor)));
		}

		@Override
		public void clearSelection()
		{
			selection.clear();
		}

		@Override
		public void setSelection(ShapeApi shape)
		{
			// Adds to the selection rather than replacing it; call clearSelection first to select
			// one shape alone.
			selection.add(ShapeImpl.fromShape(shape));
		}

		@Override
		public ShapeRangeApi getSelectedShapes()
		{
			// A new range is filled on every call, in selection order.
			ShapeRange shapes = new ShapeRange(FieldHandler.this);
			for (int i = 0; i < selection.getCount(); i++)
				shapes.add(selection.getShape(i));
			return shapes.getAPI();
		}

		@Override
		public void groupShapes(ShapeRangeApi shapes) throws CellException
		{
			ShapeApi group = shapes.group();
			// The new group replaces the whole selection, so its members are no longer selected on
			// their own.
			selection.clear();
			setSelection(group);
		}

		@Override
		public void ungroupShapes(ShapeRangeApi shapes) throws CellException
		{
			ShapeRangeApi ungrouped = shapes.ungroup();
			// After ungrouping, the selection holds exactly the shapes that ungroup returned.
			selection.clear();
			for (int i = 0; i < ungrouped.getShapeCount(); i++)
				setSelection(ungrouped.getShape(i));
		}
	}
}
