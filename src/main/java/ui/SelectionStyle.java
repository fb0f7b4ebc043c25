package ui;

/** A device that chooses how the selection is drawn. */
public interface SelectionStyle
{
	/** The width in pixels of the frame around a single selected range. */
	int getSelLineWidth();

	/** The palette index that selected cells are tinted with. */
	int getSelFillColor();
}
