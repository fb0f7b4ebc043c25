/*
 * Exercises the drawing layer of a View: pictures, shapes, form controls linked to cells,
 * comments, z-order, grouping, anchors under inserted rows, painting, mouse handling and copied
 * sheets. JUnit makes a new instance for each test method, so each test starts from the empty book
 * in the view field. Mouse tests run on the Swing event thread through invokeAndWait; they size,
 * lay out and paint the view first, so that rangeToPixels turns cell ranges into real pixel
 * rectangles. drag and mouse then send events to the deepest component under a point, and pixels
 * counts painted colours to check what was drawn.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import R.AnchoredObject;
import R.CheckBoxField;
import R.ComboBox;
import drawing.escher.GroupShape;
import drawing.escher.ShapeImpl;
import gfx.GenericColor;

class ViewDrawingTest
{
	private final View view = new View();

	private static byte[] png() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new 2x2 RGB image starts black; its PNG bytes serve as a minimal picture.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private int objectCount()
	{
		int count = 0;
		// Walks only the top-level chain of objects, so two grouped shapes count as 1.
		for (GRObject o = view.getFirstObject(); o != null; o = o.getNextObject())
			count++;
		return count;
	}

	private static AnchoredObject anchor(GRObject object)
	{
		// The shape's client anchor, cast so that the tests can read its anchor rows and columns.
		return (AnchoredObject) object.getShapeImpl().getClientAnchorReadOnly();
	}

	@Test
	void picturesFromBytesPathAndStream(@TempDir Path dir) throws Exception
	{
		byte[] png = png();
		Path file = Files.write(dir.resolve("p.png"), png);
		// Anchors run first row, first column, last row, last column, as the later anchor
		// assertions confirm.
		view.addPicture(0, 0, 2, 2, png);
		view.addPicture(3, 0, 5, 2, file.toString());
		view.setSelection(6, 1, 6, 1);
		// Without an explicit range, the picture from a stream is placed at the selected cell, row
		// 6 and column 1.
		view.addPicture(new ByteArrayInputStream(png));
		assertEquals(3, view.getPictureCount());
		GRObject fromStream = view.getSelectedObject(0);
		// Removing picture 0 leaves the picture added from the file as picture 0, and its blip is
		// shared with the stream's picture.
		view.removePicture(0);
		assertAll(
				() -> assertEquals(2, view.getPictureCount()),
				() -> assertEquals(6, anchor(fromStream).getRow1()),
				() -> assertEquals(1, anchor(fromStream).getCol1()),
				// The same image is kept once by the book.
				() -> assertSame(((drawing.escher.PictureShape) view.getPictureShape(0).getGrObject().getShapeImpl()).getBlip(),
						((drawing.escher.PictureShape) fromStream.getShapeImpl()).getBlip()));
	}

	@Test
	void objectsAreAddedPlacedFormattedAndRemoved() throws Exception
	{
		// Under the lock, as a program holds it: the view fits no rows on the event thread meanwhile.
		view.getLock();
		try
		{
			GRObject rect = view.addObject((short) 2, 1, 1, 3, 3);
			view.addObject((short) 3, 5, 1, 7, 3);
			view.addSelection(rect);
			ShapeObj shape = view.getSelectedShapeObj(0);
			// The asserts read back getLeft 10 and getBottom 80 from these four values.
			shape.setPosition(10, 20, 110, 80);
			ShapeFormat format = shape.getFormat();
			format.setPlacementStyle(ShapeFormat.PlacementFreeFloating);
			// setFormat writes back the format object changed above, and a fresh read through
			// getFirstShapeObj sees PlacementFreeFloating.
			shape.setFormat();
			// This removes the second object, not the selected rectangle, so one object stays
			// selected.
			view.removeObject(view.getFirstObject().getNextObject());
			assertAll(
					() -> assertEquals(1, objectCount()),
					() -> assertEquals(1, view.getSelectedObjectCount()),
					() -> assertEquals(10, shape.getLeft(), 0.5),
					() -> assertEquals(80, shape.getBottom(), 0.5),
					() -> assertEquals(ShapeFormat.PlacementFreeFloating, view.getFirstShapeObj().getFormat().getPlacementStyle()));
		}
		finally
		{
			view.releaseLock();
		}
	}

	/** A check box linked to B5 and a drop-down of A1:A2 ("red", "green") linked to C5. */
	private FormControlShape[] linkedControls() throws Exception
	{
		view.setText(0, 0, "red");
		view.setText(1, 0, "green");
		view.addObject((short) 11, 1, 3, 2, 5);
		view.addObject((short) 20, 3, 3, 4, 5);
		// Shape objects come back in the order added: the check box first, then the drop-down.
		FormControlShape check = (FormControlShape) view.getFirstShapeObj();
		FormControlShape combo = (FormControlShape) check.getNextShapeObj();
		// B5 is row 4 and column 1, and C5 is row 4 and column 2, the cells the tests read.
		check.setCellLink("B5");
		combo.setCellRange("A1:A2");
		combo.setCellLink("C5");
		return new FormControlShape[] { check, combo };
	}

	@Test
	void controlsWriteTheirLinkedCells() throws Exception
	{
		FormControlShape[] controls = linkedControls();
		FormControlShape check = controls[0];
		FormControlShape combo = controls[1];
		((CheckBoxField) check.getGrObject().getShapeImpl()).toggleState();
		ComboBox box = (ComboBox) combo.getGrObject().getShapeImpl();
		// Value 2 picks the second item, green, and C5 receives the item number 2.
		box.setValue(2);
		assertAll(
				() -> assertTrue(view.isLogical(4, 1)),
				() -> assertEquals("TRUE", view.getText(4, 1)),
				() -> assertEquals(2, view.getNumber(4, 2)),
				() -> assertEquals(2, box.getNumItems()),
				() -> assertEquals("green", ((ComboBox.Model) box.getModel()).getItemText(2, true).toString()));
	}

	@Test
	void aCheckBoxWithoutALinkTicksItselfAndOneLinkedToAnotherSheetWritesThere() throws Exception
	{
		view.setText(0, 0, "Name");
		view.setText(4, 1, "keep");
		// Adds a second sheet at index 1 for the cross-sheet link.
		view.insertSheets(1, 1);
		view.addObject((short) 11, 1, 3, 2, 5);
		FormControlShape check = (FormControlShape) view.getFirstShapeObj();
		CheckBoxField box = (CheckBoxField) check.getGrObject().getShapeImpl();
		// Unlinked, the box ticks itself and A1 keeps Name.
		box.toggleState();
		boolean ticked = box.getCheckBox().isSelected();
		String unlinked = view.getText(0, 0);
		// Linked, it shows the empty cell unticked, and a click writes TRUE.
		check.setCellLink(view.getSheetName(1) + "!B5");
		box.toggleState();
		// B5 of sheet 0 still reads keep, since the click wrote to B5 of sheet 1.
		String linked = view.getText(4, 1);
		view.setSheet(1);
		assertAll(
				() -> assertTrue(ticked),
				() -> assertEquals("Name", unlinked),
				() -> assertEquals("keep", linked),
				() -> assertEquals("TRUE", view.getText(4, 1)),
				() -> assertTrue(box.getCheckBox().isSelected()));
	}

	@Test
	void controlsFollowTheirLinkedCells() throws Exception
	{
		FormControlShape[] controls = linkedControls();
		FormControlShape check = controls[0];
		FormControlShape combo = controls[1];
		view.setLogical(4, 1, true);
		view.setNumber(4, 2, 2);
		// After the linked cells change and a recalc, the box shows ticked and the drop-down
		// selects item 2.
		view.recalc();
		CheckBoxField box = (CheckBoxField) check.getGrObject().getShapeImpl();
		boolean checked = box.getCheckBox().isSelected();
		int item = ((ComboBox.Model) ((ComboBox) combo.getGrObject().getShapeImpl()).getModel()).getSelection();
		// Clicked twice in a window, the box writes FALSE and then TRUE, and shows each.
		Rectangle cell = new Rectangle();
		boolean[] shown = new boolean[2];
		String[] written = new String[2];
		// Each pass clicks 8 pixels into D2, where the check box lies, the first click unticking
		// it and writing FALSE, the second writing TRUE.
		for (int i = 0; i < 2; i++)
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					view.setSize(640, 400);
					view.doLayout();
					view.paint(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
					view.rangeToPixels(1, 3, 1, 3, cell);
					// A press and release at the same point acts as a click.
					drag(cell.x + 8, cell.y + cell.height / 2, cell.x + 8, cell.y + cell.height / 2);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			});
			// The window paints what the click changed.
			SwingUtilities.invokeAndWait(() -> view.paint(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics()));
			written[i] = view.getText(4, 1);
			shown[i] = box.getCheckBox().isSelected();
		}
		assertAll(
				() -> assertTrue(checked),
				() -> assertEquals(2, item),
				() -> assertEquals("FALSE", written[0]),
				() -> assertFalse(shown[0]),
				() -> assertEquals("TRUE", written[1]),
				() -> assertTrue(shown[1]));
	}

	@Test
	void aClickOnTheButtonOfALinkedComboBoxOpensItsListAndAClickOnAnItemPicksIt() throws Exception
	{
		FormControlShape combo = linkedControls()[1];
		javax.swing.JList<?> items = openComboList();
		assertNotNull(items);
		// Opening the list selects no drawing object, so the count stays 0.
		int selected = view.getSelectedObjectCount();
		// A click on the second item picks it and closes the list.
		pick(items, 1);
		assertAll(
				() -> assertEquals(0, selected),
				() -> assertEquals("green", items.getModel().getElementAt(1)),
				() -> assertEquals(2, view.getNumber(4, 2)),
				() -> assertEquals(2, ((ComboBox.Model) ((ComboBox) combo.getGrObject().getShapeImpl()).getModel()).getSelection()),
				() -> assertNull(ViewValidationTest.findList(view)));
	}

	@Test
	void aLinkedComboBoxOnACopiedSheetListsAndWritesToTheCopy() throws Exception
	{
		linkedControls();
		// copySheet(1) makes the copy sheet 1; picking on it writes 2 to the copy's C5 while C5 of
		// sheet 0 stays empty.
		view.copySheet(1);
		view.setSheet(1);
		// A click on a cell closes the list with nothing picked.
		assertNotNull(openComboList());
		Rectangle cell = new Rectangle();
		// H8, away from every control.
		view.rangeToPixels(7, 6, 7, 6, cell);
		SwingUtilities.invokeAndWait(() -> drag(cell.x + 5, cell.y + 5, cell.x + 5, cell.y + 5));
		boolean closed = ViewValidationTest.findList(view) == null;
		pick(openComboList(), 1);
		assertAll(
				() -> assertTrue(closed),
				() -> assertEquals(2, view.getNumber(4, 2)),
				() -> assertEquals("", view.getText(0, 4, 2)));
	}

	// Clicks the button at the right end of the combo box over D4:E4 and gives the list that it opens.
	private javax.swing.JList<?> openComboList() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view.setSize(640, 400);
				view.doLayout();
				view.paint(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
				Rectangle box = new Rectangle();
				view.rangeToPixels(3, 3, 3, 4, box);
				// Four pixels in from the right edge of D4:E4, halfway down.
				drag(box.x + box.width - 4, box.y + box.height / 2, box.x + box.width - 4, box.y + box.height / 2);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return ViewValidationTest.findList(view);
	}

	// Clicks item index, counted from 0, of an open list.
	private static void pick(javax.swing.JList<?> items, int index) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Rectangle item = items.getCellBounds(index, index);
			// Only a release is sent, one pixel inside the item's bounds, and the tests expect
			// that to pick the item and close the list.
			MouseEvent click = new MouseEvent(items, MouseEvent.MOUSE_RELEASED, 0, 0, item.x + 1, item.y + 1, 1, false, MouseEvent.BUTTON1);
			for (java.awt.event.MouseListener listener : items.getMouseListeners())
				listener.mouseReleased(click);
		});
	}

	@Test
	void commentsAreAddedReadListedAndRemoved() throws Exception
	{
		view.addComment(1, 1, "Check this", "Ann");
		view.addComment(4, 2, "Fine", "Bob");
		CommentShape first = view.getComment(1, 1);
		// getComment(1) by index is the second one added, so the comment at row 1 remains as index
		// 0.
		view.removeComment(view.getComment(1));
		assertAll(
				() -> assertEquals("Check this", first.getText()),
				() -> assertEquals("Ann", first.getAuthor()),
				() -> assertEquals(1, view.getCommentCount()),
				() -> assertEquals(1, view.getComment(0).getRow()));
	}

	@Test
	void anObjectLiesWhereTheViewsColumnsEndFromTheStart() throws Exception
	{
		// Read at once on the new view, before anything paints it or asks it for a column width.
		GRObjectPos pos = view.addObject((short) 2, 1, 1, 3, 3).getPos();
		assertAll(
				() -> assertEquals(view.getColWidthTwips(0) / 20.0, pos.x1, 0.001),
				() -> assertEquals((view.getColWidthTwips(0) + view.getColWidthTwips(1) + view.getColWidthTwips(2)) / 20.0, pos.x2, 0.001));
	}

	@Test
	void zOrderMovesTheSelectedObjects() throws Exception
	{
		GRObject a = view.addObject((short) 2, 0, 0, 2, 2);
		view.addObject((short) 2, 1, 1, 3, 3);
		GRObject c = view.addObject((short) 2, 2, 2, 4, 4);
		view.setSelection(c);
		// Sending c back makes it the first object, and bringing a forward then puts a at position
		// 2 of three, leaving c at 0.
		view.objectSendToBack();
		ShapeImpl backAfterSend = view.getFirstObject().getShapeImpl();
		view.setSelection(a);
		view.objectBringToFront();
		assertAll(
				() -> assertSame(c.getShapeImpl(), backAfterSend),
				() -> assertEquals(2, a.getShapeImpl().getZOrderPosition()),
				() -> assertEquals(0, c.getShapeImpl().getZOrderPosition()));
	}

	@Test
	void groupingKeepsPlacesAndUngroupingGivesThemBack() throws Exception
	{
		GRObject a = view.addObject((short) 2, 1, 1, 3, 3);
		GRObject b = view.addObject((short) 3, 5, 4, 8, 6);
		view.addSelection(a);
		view.addSelection(b);
		// The group anchor spans both children, rows 1 to 8.
		view.groupShapes();
		GRObject group = view.getFirstObject();
		int countGrouped = objectCount();
		// Ungrouping gives back both shapes, selected, with b second and its own anchor of rows 5
		// to 8 and columns 4 to 6.
		view.ungroupShapes();
		assertAll(
				() -> assertEquals(1, countGrouped),
				() -> assertTrue(group.getShapeImpl() instanceof GroupShape),
				() -> assertEquals(1, anchor(group).getRow1()),
				() -> assertEquals(8, anchor(group).getRow2()),
				() -> assertEquals(2, objectCount()),
				() -> assertEquals(2, view.getSelectedObjectCount()),
				() -> assertSame(b.getShapeImpl(), view.getFirstObject().getNextObject().getShapeImpl()),
				() -> assertEquals(5, anchor(b).getRow1()),
				() -> assertEquals(6, anchor(b).getCol2()));
	}

	@Test
	void anchorsMoveWithInsertedRows() throws Exception
	{
		// Under the lock, as a program holds it: the view fits no rows on the event thread meanwhile.
		view.getLock();
		try
		{
			GRObject below = view.addObject((short) 2, 4, 1, 6, 3);
			GRObject across = view.addObject((short) 2, 1, 1, 6, 3);
			GRObject floating = view.addObject((short) 2, 4, 1, 6, 3);
			GRObject child = view.addObject((short) 2, 4, 5, 6, 6);
			view.addSelection(child);
			view.addSelection(view.addObject((short) 2, 7, 5, 8, 6));
			view.groupShapes();
			GRObject group = view.getSelectedObject(0);
			// The flag is set on the anchor itself, so the insert below leaves this shape at row
			// 4.
			anchor(floating).m_bDontMove = true;
			// Two rows inserted at 2: below moves from 4-6 to 6-8, across stretches to end at 8,
			// and the group moves to 6 with its child's top staying at the group's top.
			view.insertRange(2, 0, 3, 0, View.ShiftRows);
			app.gfx.RectD groupRect = new app.gfx.RectD(), childRect = new app.gfx.RectD();
			GroupShape.getRectTwips(group.getShapeImpl(), groupRect);
			GroupShape.getRectTwips(child.getShapeImpl(), childRect);
			assertAll(
					() -> assertEquals(6, anchor(below).getRow1()),
					() -> assertEquals(8, anchor(below).getRow2()),
					() -> assertEquals(1, anchor(across).getRow1()),
					() -> assertEquals(8, anchor(across).getRow2()),
					() -> assertEquals(4, anchor(floating).getRow1()),
					() -> assertEquals(6, anchor(group).getRow1()),
					() -> assertEquals(groupRect.top, childRect.top));
		}
		finally
		{
			view.releaseLock();
		}
	}

	@Test
	void shapesArePaintedOverTheirCells() throws Exception
	{
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		BufferedImage blue = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Rectangle rectCells = new Rectangle(), pictureCells = new Rectangle(), emptyCell = new Rectangle();
		Rectangle ovalCells = new Rectangle(), polygonCells = new Rectangle();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				GRObject rect = view.addObject((short) 2, 1, 1, 3, 3);
				rect.getFormat().fill().setForeColor(new GenericColor(0xFF0000, false));
				rect.setFormat();
				GRObject oval = view.addObject((short) 3, 7, 1, 10, 3);
				oval.getFormat().fill().setForeColor(new GenericColor(0xFF0000, false));
				oval.setFormat();
				// The square's vertices lie away from 0, 0; their bounding box fills the cells.
				java.awt.Point[] square = { new java.awt.Point(100, 100), new java.awt.Point(200, 100), new java.awt.Point(200, 200),
						new java.awt.Point(100, 200) };
				GRObject polygon = view.addPolygon(7, 3, 10, 5, square, true);
				polygon.getFormat().fill().setForeColor(new GenericColor(0x0000FF, false));
				polygon.setFormat();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				java.awt.Graphics g = blue.getGraphics();
				g.setColor(java.awt.Color.BLUE);
				g.fillRect(0, 0, 8, 8);
				ImageIO.write(blue, "png", png);
				view.addPicture(4, 1, 6, 3, png.toByteArray());
				view.setSize(600, 400);
				view.doLayout();
				Graphics2D graphics = image.createGraphics();
				view.paint(graphics);
				graphics.dispose();
				// rangeToPixels yields B2:C3 for the rectangle, B5:C6 for the picture and D2 just
				// past the rectangle's right edge, where no red may show.
				view.rangeToPixels(1, 1, 2, 2, rectCells);
				view.rangeToPixels(4, 1, 5, 2, pictureCells);
				view.rangeToPixels(1, 3, 1, 3, emptyCell);
				view.rangeToPixels(7, 1, 9, 2, ovalCells);
				// The polygon must fill over 9/10 of D8:E10, so its vertices, which run from 100
				// to 200, are scaled to the cells rather than drawn at their own coordinates.
				view.rangeToPixels(7, 3, 9, 4, polygonCells);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertTrue(pixels(image, rectCells, 0xFF0000) > rectCells.width * rectCells.height / 2),
				() -> assertTrue(pixels(image, pictureCells, 0x0000FF) > pictureCells.width * pictureCells.height / 2),
				() -> assertEquals(0, pixels(image, emptyCell, 0xFF0000)),
				// An ellipse covers about 3/4 of its box.
				() -> assertTrue(pixels(image, ovalCells, 0xFF0000) > ovalCells.width * ovalCells.height / 2),
				() -> assertTrue(pixels(image, polygonCells, 0x0000FF) > polygonCells.width * polygonCells.height * 9 / 10));
	}

	@Test
	void theMouseMovesAndResizesShapesAndClicksCheckBoxes() throws Exception
	{
		GRObject rect = view.addObject((short) 2, 1, 1, 3, 3);
		view.addObject((short) 11, 8, 1, 9, 3);
		FormControlShape check = (FormControlShape) view.getFirstShapeObj().getNextShapeObj();
		check.setCellLink("A1");
		Rectangle from = new Rectangle(), to = new Rectangle(), box = new Rectangle(), cell = new Rectangle();
		int[] selected = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view.setSize(640, 400);
				view.doLayout();
				view.paint(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
				view.rangeToPixels(1, 1, 1, 1, from);
				view.rangeToPixels(4, 3, 4, 3, to);
				view.rangeToPixels(8, 1, 8, 1, box);
				// Press in the shape and drag it by three rows and two columns.
				drag(from.x + 5, from.y + 5, to.x + 5, to.y + 5);
				// Then drag its bottom right handle, now at the corner of F7, to the corner of F8.
				Rectangle corner = new Rectangle(), below = new Rectangle();
				view.rangeToPixels(6, 5, 6, 5, corner);
				view.rangeToPixels(7, 5, 7, 5, below);
				// Dragging that corner to F8's corner moves only the end row, from 6 to 7.
				drag(corner.x, corner.y, below.x, below.y);
				// Clicks 8 pixels into B9, on the check box, writing TRUE to A1 without moving it
				// from row 8.
				drag(box.x + 8, box.y + box.height / 2, box.x + 8, box.y + box.height / 2);
				// A click on a cell ends the selection of the shape.
				selected[0] = view.getSelectedObjectCount();
				view.rangeToPixels(12, 1, 12, 1, cell);
				// B13, an empty cell away from every shape.
				drag(cell.x + 5, cell.y + 5, cell.x + 5, cell.y + 5);
				selected[1] = view.getSelectedObjectCount();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertEquals(4, anchor(rect).getRow1()),
				() -> assertEquals(3, anchor(rect).getCol1()),
				() -> assertEquals(7, anchor(rect).getRow2()),
				() -> assertEquals(5, anchor(rect).getCol2()),
				() -> assertTrue(view.isLogical(0, 0)),
				() -> assertEquals(8, anchor(check.getGrObject()).getRow1()),
				() -> assertEquals(1, selected[0]),
				() -> assertEquals(0, selected[1]));
	}

	@Test
	void aDragInARectangleModeDrawsOneOverTheCells() throws Exception
	{
		Rectangle from = new Rectangle(), to = new Rectangle();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// Mode 2 makes a drag draw a rectangle instead of selecting cells.
				view.setMode((short) 2);
				view.setSize(640, 400);
				view.doLayout();
				view.paint(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
				view.rangeToPixels(4, 3, 4, 3, from);
				view.rangeToPixels(2, 1, 2, 1, to);
				// Dragged up and left, from D5 to B3.
				drag(from.x + 5, from.y + 5, to.x + 5, to.y + 5);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		GRObject rect = view.getFirstObject();
		assertAll(
				() -> assertEquals(1, objectCount()),
				// Mode 2 draws a rectangle (auto shape 1) and leaves the cells selected as they were.
				() -> assertEquals(1, rect.getShapeImpl().getType()),
				() -> assertEquals(2, anchor(rect).getRow1()),
				() -> assertEquals(1, anchor(rect).getCol1()),
				() -> assertEquals(5, anchor(rect).getRow2()),
				() -> assertEquals(4, anchor(rect).getCol2()),
				() -> assertEquals(0, view.getSelStartRow()));
	}

	@Test
	void copiedSheetsCarryTheirDrawing() throws Exception
	{
		GRObject rect = view.addObject((short) 2, 1, 1, 3, 3);
		view.addPicture(4, 1, 6, 3, png());
		view.addComment(1, 5, "Note", "Ann");
		view.addObject((short) 11, 8, 1, 9, 3);
		view.addChart(10, 1, 14, 4);
		View other = new View();
		// other receives sheet 0 with its picture and comment, and its second object is the
		// picture shape.
		other.CopySheetFromBook(view, 0, 0);
		// The copy goes before the source, which moves to sheet 1.
		view.copySheet(0);
		view.setSheet(0);
		GRObject copied = view.getFirstObject();
		ShapeObj moved = view.getFirstShapeObj();
		moved.setPosition(300, 300, 360, 340);
		// The fourth shape object is the copy's check box; toggling it writes TRUE into A1 of the
		// copy only.
		FormControlShape check = (FormControlShape) view.getFirstShapeObj().getNextShapeObj().getNextShapeObj().getNextShapeObj();
		check.setCellLink("A1");
		((CheckBoxField) check.getGrObject().getShapeImpl()).toggleState();
		assertAll(
				() -> assertEquals(5, objectCount()),
				() -> assertEquals(1, view.getPictureCount()),
				() -> assertEquals(1, view.getChartCount()),
				() -> assertEquals("Note", view.getComment(1, 5).getText()),
				() -> assertTrue(copied.getShapeImpl() != rect.getShapeImpl() && anchor(copied).getRow1() > 3),
				() -> assertTrue(view.isLogical(0, 0)),
				() -> assertEquals(1, other.getPictureCount()),
				() -> assertEquals("Ann", other.getComment(1, 5).getAuthor()),
				() -> assertTrue(other.getFirstObject().getNextObject().getShapeImpl() instanceof drawing.escher.PictureShape),
				() -> assertEquals(1, anchor(rect).getRow1()),
				() -> assertEquals(1, anchor(rect).getCol1()));
		view.setSheet(1);
		assertAll(
				() -> assertEquals(5, objectCount()),
				() -> assertSame(rect.getShapeImpl(), view.getFirstObject().getShapeImpl()),
				() -> assertTrue(!view.isLogical(0, 0)));
	}

	// Presses the left button at x1, y1 of the view, drags to x2, y2 and releases it there.
	private void drag(int x1, int y1, int x2, int y2)
	{
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	private void mouse(int id, int x, int y)
	{
		java.awt.Component deepest = SwingUtilities.getDeepestComponentAt(view, x, y), target = deepest != null ? deepest : view;
		java.awt.Point p = SwingUtilities.convertPoint(view, x, y, target);
		// Press and drag carry BUTTON1_DOWN_MASK and the release none, and the point is converted
		// into the target's coordinates so that child components such as an open list get their
		// own positions.
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
				p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	private static int pixels(BufferedImage image, Rectangle area, int rgb)
	{
		int count = 0;
		for (int y = area.y; y < area.y + area.height; y++)
			for (int x = area.x; x < area.x + area.width; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
					count++;
		return count;
	}
}
