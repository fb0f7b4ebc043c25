package drawing.escher;

import com.mirafen.CellException;
import gfx.FillFormat;
import gfx.GenericColor;
import gfx.LineFormat;

/** The format of a shape (fill, line, placement), taken from a shape and given to shapes. */
public class BaseShapeFormat
{
	/** Whether the shape is filled and outlined, its fill, its line, and whether it casts a shadow. */
	protected boolean m_fillUsed = true;
	protected boolean m_lineUsed = true;
	protected FillFormat m_fill = new FillFormat();
	protected LineFormat m_line = new LineFormat();
	protected boolean m_shadow;

	/** Takes the format of shape into this format. */
	public void put(ShapeImpl shape) throws CellException
	{
		// 383 and 380: fill and line used; 385 the fill colour in OfficeArt form; 575 the shadow.
		m_fillUsed = shape.usesFillFormat();
		m_lineUsed = shape.usesLineFormat();
		// A new fill each time, so nothing of an earlier put survives.
		m_fill = new FillFormat();
		m_fill.setSolid();
		// put always reads the fill as solid, whatever fill type the shape has; property 385 is
		// turned into RGB against a new default palette.
		m_fill.setForeColor(new GenericColor(ShapeUtil.getRGB(new app.gfx.Palette(), shape.getInt((short) 385), 0xFFFFFF), false));
		m_shadow = shape.getBool((short) 575);
	}

	/** Gives this format to shape. */
	public void get(ShapeImpl shape)
	{
		shape.putBool((short) 383, m_fillUsed);
		shape.putBool((short) 380, m_lineUsed);
		if (m_fill.isSolid())
		{
			GenericColor color = m_fill.getForeColor();
			// An indexed colour is looked up in a default palette; a direct colour keeps only its
			// low 24 bits.
			int rgb = color.isIndex() ? new app.gfx.Palette().getRGB(color.getRGB()) : color.getRGB() & 0xFFFFFF;
			// 443 turns the fill on; a transparent fill turns it off, and any other fill type
			// leaves 443 and 385 as they were.
			shape.putBool((short) 443, true);
			shape.putInt((short) 385, ShapeUtil.getMsoColor(null, rgb));
		}
		else if (m_fill.isTransparent())
			shape.putBool((short) 443, false);
		shape.putBool((short) 575, m_shadow);
		// The properties changed, so the layout is redone.
		shape.invalidateObjLayout();
	}
}
