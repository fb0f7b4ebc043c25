/*
 * Wraps a ShapeFormatImpl and converts its anchor placement style between the three public int
 * constants and ShapeAnchor values. The shape type is stored alongside the wrapped format.
 */
package com.mirafen;

import core.ShapeAnchor;
import core.ShapeFormatImpl;

public class ShapeFormat 
{
	private ShapeFormatImpl shape;
	/**
	 * The default of 3 is always replaced by the constructor's argument.
	 */
	int shapeType = 3;
	public static final int PlacementFreeFloating = 0;
	public static final int PlacementMove = 1;
	public static final int PlacementMoveAndSize = 2;

	ShapeFormat(ShapeFormatImpl shape,short shapeType)
	{
		this.shape = shape;
		this.shapeType  = shapeType;
	}
	ShapeFormatImpl getShape()
	{
		return shape;
	}

	/**
	 * Returns -1 when the stored placement is none of the three known ShapeAnchor values.
	 */
	public int getPlacementStyle()
	{
		int style = -1;
		ShapeAnchor.EPlacement place = shape.properties().getPlacementStyle();
		if (place == ShapeAnchor.eFreeFloating)
			style = PlacementFreeFloating;
		else if (place == ShapeAnchor.eMove)
			style = PlacementMove;
		else if (place == ShapeAnchor.eMoveAndSize)
			style = PlacementMoveAndSize;

		return style;
	}

	/**
	 * A value other than 0, 1 or 2 leaves the placement unchanged.
	 */
	public void setPlacementStyle(int style)
	{
		if (style == PlacementFreeFloating)
			shape.properties().setPlacementStyle(ShapeAnchor.eFreeFloating);
		else if (style == PlacementMove)
			shape.properties().setPlacementStyle(ShapeAnchor.eMove);

		if (style == PlacementMoveAndSize)
			shape.properties().setPlacementStyle(ShapeAnchor.eMoveAndSize);
	}

}
