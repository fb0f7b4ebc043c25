package ui;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A text area that lays itself over a cell while the cell is edited; its text can have more than
 * one font. Sizes and bounds are pixels of the view.
 */
public class MFTextArea extends TextEdit
{
	/** The zoom of the view, in percent. */
	public void setScale(int scale)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** What the area asks for room as its text grows. */
	public void setSizer(EditorHost sizer)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the area grows with its text. */
	public void setAutoSize(boolean autoSize)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The component that shows the area on the device. */
	public Component getNativeComponent()
	{
		throw new UnsupportedOperationException("#10");
	}

	public Dimension getPreferredSize()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The smallest bounds, as left, top, right and bottom. */
	public void setMinSize(int left, int top, int right, int bottom)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The largest bounds, as the left and top and the right and bottom rows and columns. */
	public void setMaxSize(int left, int top, int right, int bottom)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void setBounds(int x, int y, int width, int height)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the user changed the font of some of the text. */
	public boolean isFontChanged()
	{
		throw new UnsupportedOperationException("#10");
	}
}
