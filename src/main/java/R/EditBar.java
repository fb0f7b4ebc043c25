package R;

import core.ComponentFactory;
import core.TextRun;
import fields.EntryField;
import swing.AreaSet;
import swing.EditBarTextArea;

/** The bar above the sheet that shows the active cell's reference and content for editing. */
public class EditBar extends core.EditBarView
{
	private final CellEditController controller;
	private final EditBarTextArea textArea;
	private final EntryField editField;
	/** The size of the bar, and the width of the reference box at its left (0 when it is hidden). */
	private int width, height, refWidth;

	public EditBar(CellEditController controller)
	{
		// The bar has a panel of its own, which the sheet view puts on its device.
		super(controller.getSSView().getModel(), ((ComponentFactory) controller.getSSView().getAdapter()).createPanel(null, null).getAdapter());
		this.controller = controller;
		textArea = ((ComponentFactory) controller.getSSView().getAdapter()).createEditBarTextArea(this);
		getAdapter().add(textArea);
		editField = new EntryField(textArea);
		// The keys typed in the field go to the controller as those of the in-cell editor do.
		controller.setActiveEditor(editField);
		// The height is worked out before update, so the first invalidate covers the whole bar.
		updateHeight();
		update();
	}

	/** Paints the reference box and the text of the active cell in the part x, y, w, h of the bar. */
	@Override
	public void paint(app.gfx.DeviceContext dc, int x, int y, int w, int h)
	{
		dc.fillWithColor(0, 0, width, height, 2);
		if (refWidth > 0)
		{
			SheetView2 view = controller.getSSView();
			// The box stops 3 pixels short of the text area and is outlined by 1-pixel lines on
			// its four sides.
			int right = refWidth - 3;
			dc.fillWithColor(0, 1, right, height - 2, 1);
			dc.fillWithColor(0, 1, right, 1, 72);
			dc.fillWithColor(0, height - 2, right, 1, 72);
			dc.fillWithColor(0, 1, 1, height - 2, 72);
			dc.fillWithColor(right - 1, 1, 1, height - 2, 72);
			TextRun ref = new TextRun();
			CellAddress.formatColNr(view.getActiveCol(), ref);
			CellAddress.formatRowNr(view.getActiveRow(), ref);
			// The clip keeps a long reference inside the box's frame.
			dc.saveClip(1, 2, right - 2, height - 4);
			dc.setFont(view.getTabFont());
			dc.textOut(4, (height - dc.getTextHeight()) / 2, false, null, ref);
			dc.restoreClip();
		}
		super.paint(dc, x, y, w, h);
	}

	/** The colours of the sheet view that the bar belongs to. */
	@Override
	public app.gfx.Palette getPalette()
	{
		return controller.getSSView().getPalette();
	}

	/** The height in pixels that the bar needs. */
	public int getEditBarHeight()
	{
		return height;
	}

	/** Works out the height again, as the text in it or its font changed. */
	public void updateHeight()
	{
		// 2 adds the 1-pixel margins above and below that invalidateLayout leaves around the text
		// area.
		height = textArea.getPreferredSize().height + 2;
	}

	/** Shows the reference and the content of the active cell again. */
	public void update()
	{
		controller.resetEditFields();
		// Only the reference box is repainted here; resetEditFields sets the text.
		invalidate(0, 0, refWidth, height);
	}

	public void invalidateLayout()
	{
		// The reference box is as wide as the longest reference of a sheet, or hidden.
		refWidth = controller.getSSView().getBookViewInfo().isShowEditBarCellRef()
				? textArea.getFontMetrics(textArea.getFont()).stringWidth("XFD1048576") + 11 : 0;
		// The sizes are kept at 0 or more while the bar has no width yet; with refWidth 0 the text
		// area starts at x 0.
		textArea.setBounds(refWidth, 1, Math.max(width - refWidth - 1, 0), Math.max(height - 2, 0));
		invalidate();
	}

	/** Places the bar, in pixels of the view it belongs to. */
	public void setBounds(int x, int y, int width, int height)
	{
		((AreaSet) getAdapter()).getContainer().setBounds(x, y, width, height);
		// Only the width is kept; the bar's height stays the one updateHeight works out.
		this.width = width;
		invalidateLayout();
	}

	/** The field that the text of the active cell is edited in. */
	public fields.EntryField getEditField()
	{
		return editField;
	}
}
