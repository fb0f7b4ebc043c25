package drawing;

import R.AnchoredObject;
import R.CheckBoxField;
import R.ComboBox;
import R.DimensionInfo;
import R.Worksheet;
import app.gfx.DeviceContext;
import app.gfx.Palette;
import app.gfx.Rect;
import app.gfx.RectD;
import drawing.escher.AutoShape;
import drawing.escher.Blip;
import drawing.escher.DrawingView;
import drawing.escher.FormControl;
import drawing.escher.GroupShape;
import drawing.escher.PictureShape;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.ShapeUtil;
import drawing.escher.TextShape;

/**
 * Paints the shapes of a drawing on a device, back to front, each where its anchor places it over
 * the cells that the painter of the pane shows; and the mark of each cell that holds a comment.
 */
class ShapePainter
{
	private final DeviceContext dc;
	private final DrawingView painter;
	private final ShapeContainer drawing;
	private final Worksheet sheet;
	private final Palette palette;

	ShapePainter(DeviceContext dc, DrawingView painter, ShapeContainer drawing)
	{
		this.dc = dc;
		this.painter = painter;
		this.drawing = drawing;
		sheet = Worksheet.fromDrawingClient(drawing.getClient());
		palette = sheet.getBook().getPalette();
	}

	void paintShapes()
	{
		// Texts are written in the default font of the book unless their own fonts say otherwise.
		dc.setFont(sheet.getBook().getDefaultFont());
		// Shapes are painted in list order, so later ones cover earlier ones.
		for (int i = 0; i < drawing.getShapeCount(); i++)
		{
			ShapeImpl shape = drawing.getShapeImpl(i);
			if (shape instanceof TextShape)
				paintCommentMark((TextShape) shape);
			// Transient shapes, such as the drop-down of cell validation, and the buttons of the
			// AutoFilter are painted by the cells.
			else if (!shape.isTransient() && !(shape instanceof ComboBox && ((ComboBox) shape).isUsedByFilter()))
				paintShape(shape, getRect(painter, sheet, shape.getClientAnchorReadOnly()));
		}
	}

	// The rectangle in pixels of the pane of painter that anchor covers on sheet.
	static Rect getRect(DrawingView painter, Worksheet sheet, drawing.escher.ClientAnchor anchor)
	{
		// The painter takes the offsets into the corner cells as parts of them, 1/256 of a row and
		// 1/1024 of a column; the anchors keep them in twips.
		AnchoredObject cells = (AnchoredObject) anchor;
		// Works on a copy, so the shape's own anchor keeps its offsets in twips.
		AnchoredObject parts = new AnchoredObject();
		parts.copy(cells);
		// Example: an offset of 150 twips into a row of 300 twips becomes 150 * 256 / 300 = 128.
		parts.m_nR1 = part(sheet.m_rowInfo, cells.getRow1(), cells.m_nR1, 256);
		parts.m_nR2 = part(sheet.m_rowInfo, cells.getRow2(), cells.m_nR2, 256);
		parts.m_nC1 = part(sheet.m_colInfo, cells.getCol1(), cells.m_nC1, 1024);
		parts.m_nC2 = part(sheet.m_colInfo, cells.getCol2(), cells.m_nC2, 1024);
		RectD rect = new RectD();
		painter.getRect(parts, rect);
		// Each edge is truncated toward zero rather than rounded.
		return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
	}

	private static short part(DimensionInfo info, int index, short offset, int whole)
	{
		// A size of zero or less gives 0 rather than dividing by zero. An offset past the size is
		// capped at whole.
		long size = info.getLPosTwips(index + 1, 0) - info.getLPosTwips(index, 0);
		return size <= 0 ? 0 : (short) Math.min(whole, offset * whole / size);
	}

	private void paintShape(ShapeImpl shape, Rect rect)
	{
		if (!shape.m_visible)
			return;
		if (shape instanceof GroupShape)
		{
			// The children are placed in the rectangle of the group as they lie in its bounds.
			GroupShape group = (GroupShape) shape;
			RectD outer = new RectD(), inner = new RectD();
			GroupShape.getRectTwips(group, outer);
			// Math.max(1, ...) keeps a group with zero-sized bounds from dividing by zero.
			// Example: a group 1440 twips wide shown in 96 pixels gives sx = 96 / 1440; a child
			// 720 twips from its left then starts 48 pixels in.
			double sx = (double) rect.getWidth() / Math.max(1, outer.getWidth());
			double sy = (double) rect.getHeight() / Math.max(1, outer.getHeight());
			for (int i = 0; i < group.getShapeCount(); i++)
			{
				GroupShape.getRectTwips(group.getShapeImpl(i), inner);
				// Each child is placed from the group's top left, and nested groups recurse the
				// same way.
				paintShape(group.getShapeImpl(i), new Rect(rect.left + (int) Math.round((inner.left - outer.left) * sx),
						rect.top + (int) Math.round((inner.top - outer.top) * sy), rect.left + (int) Math.round((inner.right - outer.left) * sx),
						rect.top + (int) Math.round((inner.bottom - outer.top) * sy)));
			}
			// A group paints no fill, line or text of its own.
			return;
		}
		// Set for every shape before its kind is painted. The check box, drop-down and picture
		// frame then set their own colours over these.
		setPenAndFill(shape);
		if (shape instanceof PictureShape)
			paintPicture((PictureShape) shape, rect);
		else if (shape instanceof CheckBoxField)
			paintCheckBox((CheckBoxField) shape, rect);
		else if (shape instanceof ComboBox)
			paintDropDown((ComboBox) shape, rect);
		else if (shape instanceof AutoShape)
			paintOutline((AutoShape) shape, rect);
		else if (shape instanceof R.ChartImpl)
			((R.ChartImpl) shape).getChartModel().getChartView().paint(dc, rect.left, rect.top, rect.getWidth(), rect.getHeight());
		// Form controls are left out here; the check box writes its own label.
		if (shape.hasClientTextbox() && !(shape instanceof FormControl))
			painter.paintTextbox(dc, shape.m_ct, insetRect(rect, 2));
	}

	// The fill (443 filled, 385 its colour) and the line (447 shown, 448 its colour) of the shape.
	private void setPenAndFill(ShapeImpl shape)
	{
		if (shape.usesFillFormat() && shape.getBool((short) 443))
			dc.setFill(colorIndex(shape.getInt((short) 385), 0xFFFFFF));
		else
			dc.setNullFill();
		if (shape.usesLineFormat() && shape.getBool((short) 447))
			dc.setPen(colorIndex(shape.getInt((short) 448), 0));
		else
			dc.setNullPen();
	}

	private int colorIndex(int msoColor, int dflt)
	{
		// The device context paints with palette indices, so the RGB colour is mapped to the
		// nearest entry.
		return palette.getNearestPaletteIndex(ShapeUtil.getRGB(palette, msoColor, dflt), 8);
	}

	private void paintOutline(AutoShape shape, Rect rect)
	{
		java.awt.Point[] vertices = shape.getVertices();
		// Vertices, when there are any, take the place of the outline chosen by m_eShape.
		if (vertices != null)
		{
			paintPolygon(vertices, rect);
			return;
		}
		// The flips change only which ends the line joins; the other outlines use rect as it is.
		int left = shape.m_bFlipH ? rect.right : rect.left, right = shape.m_bFlipH ? rect.left : rect.right;
		int top = shape.m_bFlipV ? rect.bottom : rect.top, bottom = shape.m_bFlipV ? rect.top : rect.bottom;
		switch (shape.m_eShape)
		{
		case 3:
			dc.oval(rect.left, rect.top, rect.right, rect.bottom);
			break;
		case 19:
			// A quarter of the ellipse whose top right quarter fills the rectangle.
			dc.frameArc(rect.left - rect.getWidth(), rect.top, rect.getWidth() * 2, rect.getHeight() * 2, 0, 90);
			break;
		case 20:
			dc.line(left, top, right, bottom);
			break;
		default:
			dc.rectangle(rect.left, rect.top, rect.getWidth(), rect.getHeight());
			break;
		}
	}

	// The vertices fill the rectangle as their bounding box does.
	private void paintPolygon(java.awt.Point[] vertices, Rect rect)
	{
		// vertices must hold at least one point. Starting the box at the first one keeps it from
		// reaching out to the origin.
		java.awt.Rectangle box = new java.awt.Rectangle(vertices[0]);
		for (java.awt.Point p : vertices)
			box.add(p);
		// The outline goes back to the first vertex.
		int[] xs = new int[vertices.length + 1], ys = new int[vertices.length + 1];
		for (int i = 0; i <= vertices.length; i++)
		{
			java.awt.Point p = vertices[i % vertices.length];
			// Math.max(1, ...) keeps a flat box from dividing by zero. Example: a box from x 100,
			// 200 wide, shown in 100 pixels, puts a vertex at x 150 25 pixels in.
			xs[i] = rect.left + (int) Math.round((p.x - box.x) * (double) rect.getWidth() / Math.max(1, box.width));
			ys[i] = rect.top + (int) Math.round((p.y - box.y) * (double) rect.getHeight() / Math.max(1, box.height));
		}
		dc.polygon(xs, ys, xs.length);
	}

	private void paintPicture(PictureShape shape, Rect rect)
	{
		Blip blip = shape.getBlip();
		java.awt.image.BufferedImage image = null;
		try
		{
			// Data that fails to read, or that ImageIO has no reader for, leaves image null and
			// falls to the frame below.
			if (blip != null && blip.getData() != null)
				image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(blip.getData()));
		}
		catch (java.io.IOException e)
		{
		}
		if (image != null)
			dc.drawImage(new app.gfx.Image(image), rect);
		else
		{
			// An image that can not be shown (a metafile, or missing data) leaves its frame.
			dc.setNullFill();
			dc.setPen(8);
			dc.rectangle(rect.left, rect.top, rect.getWidth(), rect.getHeight());
		}
	}

	// A box at the left, ticked when the linked cell holds TRUE, and the label after it.
	private void paintCheckBox(CheckBoxField box, Rect rect)
	{
		// The box is 13 pixels, or the height when that is smaller, and is centred vertically.
		int size = Math.min(13, rect.getHeight());
		int top = rect.top + (rect.getHeight() - size) / 2;
		dc.setFill(9);
		dc.setPen(8);
		dc.rectangle(rect.left + 2, top, size, size);
		if (box.getCheckBox().isSelected())
		{
			// The tick runs from the left middle down to near the bottom, then up to near the top
			// right.
			int[] xs = { rect.left + 4, rect.left + 2 + size / 2, rect.left + size };
			int[] ys = { top + size / 2, top + size - 3, top + 3 };
			dc.polyLine(xs, ys, 3);
		}
		if (box.hasClientTextbox())
			dc.drawText(box.m_ct.getMFText(), new Rect(rect.left + size + 6, rect.top, rect.right, rect.bottom), 0x20L);
	}

	// A framed field with the item selected and a button with a down arrow at its right.
	private void paintDropDown(ComboBox box, Rect rect)
	{
		dc.setFill(9);
		dc.setPen(8);
		dc.rectangle(rect.left, rect.top, rect.getWidth(), rect.getHeight());
		// The button is square, with the height as its side, unless the box is narrower.
		int button = Math.min(rect.getHeight(), rect.getWidth());
		dc.setFill(22);
		dc.rectangle(rect.right - button, rect.top, button, rect.getHeight());
		int cx = rect.right - button / 2, cy = rect.top + rect.getHeight() / 2;
		dc.setFill(8);
		// A down-pointing triangle 7 pixels wide and 4 high, centred in the button.
		dc.fillPolygon(new int[] { cx - 3, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 2 }, 0, 3);
		ComboBox.Model model = (ComboBox.Model) box.getModel();
		// Only a selection above 0 is written; 0 leaves the field empty.
		if (model.getSelection() > 0)
			dc.drawText(model.getItemText(model.getSelection(), true), insetRect(new Rect(rect.left, rect.top, rect.right - button, rect.bottom), 2),
					new app.gfx.TextFormat());
	}

	// The red triangle in the top right corner of the cell of a comment.
	private void paintCommentMark(TextShape comment)
	{
		AnchoredObject cell = new AnchoredObject();
		// The mark goes on the comment's own row and column, not on the shape's anchor.
		cell.set(comment.getRow(), comment.getCol(), comment.getRow() + 1, comment.getCol() + 1);
		Rect rect = getRect(painter, sheet, cell);
		// The triangle is at most 5 pixels, smaller in a smaller cell, and sits 1 pixel inside the
		// right edge.
		int size = Math.min(5, Math.min(rect.getWidth(), rect.getHeight()));
		dc.setFill(10);
		dc.setNullPen();
		dc.fillPolygon(new int[] { rect.right - size - 1, rect.right - 1, rect.right - 1 }, new int[] { rect.top, rect.top, rect.top + size }, 0, 3);
	}

	private static Rect insetRect(Rect rect, int by)
	{
		return new Rect(rect.left + by, rect.top + by, rect.right - by, rect.bottom - by);
	}
}
