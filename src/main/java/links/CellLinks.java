package links;

import java.util.ArrayList;
import java.util.List;

import R.Cell;
import R.CellRange;
import R.ComboBox;
import R.Formula;
import R.ListModelBase;
import R.Worksheet;
import db.filter.RefToken;
import drawing.escher.ShapeContainer;

/** The links of controls to the single cells of a range, which follow the cells when they move. */
public class CellLinks
{
	// The controls whose link is one cell of the range, and the cell that each link stood on.
	private final List<ListModelBase> m_models = new ArrayList<>();
	/**
	 * Kept parallel to m_models: index i of both lists describes one link.
	 */
	private final List<Cell> m_cells = new ArrayList<>();

	/**
	 * The links of sheet to single cells of range, or null when no control links to a cell there
	 * that holds something. The drop-downs of auto filters link to no cell.
	 */
	public static CellLinks getSingleCellLinks(Worksheet sheet, CellRange range)
	{
		CellLinks links = null;
		// A sheet without a drawing has no controls, hence no links.
		if (!sheet.hasDrawing())
			return null;
		ShapeContainer drawing = sheet.getDrawingImpl();
		for (int i = 0; i < drawing.getShapeCount(); i++)
		{
			// Only combo boxes are taken, and those of auto filters are left out.
			if (!(drawing.getShapeImpl(i) instanceof ComboBox) || ((ComboBox) drawing.getShapeImpl(i)).isUsedByFilter())
				continue;
			ListModelBase model = (ListModelBase) ((ComboBox) drawing.getShapeImpl(i)).getModel();
			Formula link = model.linkFormula();
			// A link is parsed at A1, so the distances of its reference are the cell's row and column.
			if (link == null || !(link.m_firstToken instanceof RefToken) || link.m_firstToken.m_next != null)
				continue;
			RefToken ref = (RefToken) link.m_firstToken;
			// A reference to another sheet, or to a cell holding nothing, gives no cell and no
			// link.
			Cell cell = ref.m_sheet == null || ref.m_sheet == sheet ? sheet.getCell(ref.m_nRow, ref.m_nCol) : null;
			if (cell != null && range.contains(ref.m_nRow, ref.m_nCol))
			{
				if (links == null)
					links = new CellLinks();
				links.m_models.add(model);
				links.m_cells.add(cell);
			}
		}
		return links;
	}

	/** Points the links to cell at its new place row, col. */
	public void moveLinkWithCell(Cell cell, int row, int col)
	{
		// Every link to the cell moves, not only the first one found.
		for (int i = 0; i < m_cells.size(); i++)
		{
			// Cells are matched by identity; a null cell matches none.
			if (cell != null && m_cells.get(i) == cell)
				m_models.get(i).setCell(row, col);
		}
	}
}
