package ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import app.gfx.Bounds;
import app.gfx.Rect;

/**
 * A text area that lays itself over a cell while the cell is edited; its text can have more than
 * one font. Sizes and bounds are pixels of the view.
 */
public class MFTextArea extends TextEdit
{
	/**
	 * 100 means unzoomed; the base font is scaled by scale / 100.
	 */
	private int scale = 100;
	private EditorHost sizer;
	private boolean autoSize;
	/** The font of the text at a zoom of 100, and the font the area was last given. */
	private Font baseFont, shownFont;
	/** The smallest bounds, as left, top, right and bottom pixels. */
	private final Rect minSize = new Rect();
	/** The largest bounds, as the left and top and the right and bottom rows and columns. */
	private final Rect maxSize = new Rect();

	public MFTextArea()
	{
		this(new JTextArea());
	}

	protected MFTextArea(JTextComponent text)
	{
		super(text);
		// Both start as the component's own font, so isFontChanged starts false.
		baseFont = shownFont = text.getFont();
	}

	/** The zoom of the view, in percent. */
	public void setScale(int scale)
	{
		this.scale = scale;
		applyFont();
	}

	/** The font of the text at a zoom of 100. */
	public void setBaseFont(Font font)
	{
		baseFont = font;
		applyFont();
	}

	private void applyFont()
	{
		// Example: a 10-point base font at a scale of 150 shows at 15 points; the float size keeps
		// fractions of a point.
		shownFont = baseFont.deriveFont(baseFont.getSize2D() * scale / 100);
		component.setFont(shownFont);
	}

	/** What the area asks for room as its text grows. */
	public void setSizer(EditorHost sizer)
	{
		this.sizer = sizer;
	}

	/** Whether the area grows with its text. */
	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
	}

	/** Asks the sizer for the room the text needs as it grows, and takes the bounds it gives. */
	@Override
	protected void changed()
	{
		super.changed();
		if (autoSize && sizer != null)
		{
			Dimension preferred = getPreferredSize();
			// The bounds keep the left and top of minSize and are never smaller: a preferred 80 by
			// 20 with a minimum of 100 by 18 asks for 100 by 20.
			Bounds bounds = new Bounds(minSize.left, minSize.top, Math.max(minSize.getWidth(), preferred.width),
					Math.max(minSize.getHeight(), preferred.height));
			// The bounds are set only if the sizer says they changed.
			if (sizer.sizeTextArea(bounds))
				setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	public Dimension getPreferredSize()
	{
		return component.getPreferredSize();
	}

	/** The smallest bounds, as left, top, right and bottom. */
	public void setMinSize(int left, int top, int right, int bottom)
	{
		minSize.set(left, top, right, bottom);
	}

	/** The largest bounds, as the left and top and the right and bottom rows and columns. */
	public void setMaxSize(int left, int top, int right, int bottom)
	{
		maxSize.set(left, top, right, bottom);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		component.setBounds(x, y, width, height);
	}

	/** Whether the user changed the font of some of the text. */
	public boolean isFontChanged()
	{
		// A font set on the component other than through applyFont counts as a change.
		return !component.getFont().equals(shownFont);
	}
}
