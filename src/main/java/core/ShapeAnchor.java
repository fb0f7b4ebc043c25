package core;

import base.EnumType;

import drawing.escher.Anchor;

/**
 * Where a shape lies, in points from the top left of the sheet, and how it follows the cells
 * under it.
 */
public interface ShapeAnchor extends Anchor
{
	/** How a shape follows the cells under it when they move or change size. */
	final class EPlacement extends EnumType
	{
		/**
		 * The private constructor makes the three constants below the only placements, so they can
		 * be compared by identity.
		 */
		private EPlacement()
		{
		}
	}

	/** The shape neither moves nor changes size with its cells. */
	EPlacement eFreeFloating = new EPlacement();

	/** The shape moves with its cells but keeps its size. */
	EPlacement eMove = new EPlacement();

	/** The shape moves and changes size with its cells. */
	EPlacement eMoveAndSize = new EPlacement();

	/**
	 * The edges are in points; setPosition sets all four together.
	 */
	double getLeft();

	double getTop();

	double getRight();

	double getBottom();

	void setPosition(double left, double top, double right, double bottom);

	EPlacement getPlacementStyle();

	void setPlacementStyle(EPlacement placement);
}
