/*
 * Wraps a GRObject and exposes its anchor coordinates, format and name. It also walks the
 * drawing-object chain, choosing a subclass by the kind of shape found.
 */
package com.mirafen;

import R.ChartImpl;
import core.ShapeAnchor;

import drawing.escher.FormControl;
import drawing.escher.ShapeImpl;

public class ShapeObj 
{
	protected GRObject grObject;
	int shapeType = 3;
	ShapeObj(GRObject grObject,short shapeType)
	{
		this.grObject = grObject;
		this.shapeType = shapeType;
	}

	GRObject getGrObject()
	{
		return grObject;
	}

	public ShapeFormat getFormat() throws Exception
	{		
		// Each call builds a new ShapeFormat over the object's current format and passes this
		// object's shape type along.
		return new ShapeFormat(grObject.getFormat(),(short)shapeType);
	}

	public void setFormat()
	{
		grObject.setFormat();
	}

	public double getLeft()
	{
		return grObject.getShape().getShapeAnchor().getLeft();
	}

	public double getRight()
	{
		return grObject.getShape().getShapeAnchor().getRight();
	}

	public double getTop()
	{
		return grObject.getShape().getShapeAnchor().getTop();
	}

	public double getBottom()
	{
		return grObject.getShape().getShapeAnchor().getBottom();
	}

	public void setPosition(double left, double top, double right, double bottom) throws Exception 
	{
		ShapeAnchor anc;
		// The anchor is fetched, repositioned, then set back on the shape, so the change goes
		// through the shape's setter.
		anc = grObject.getShape().getShapeAnchor();
		anc.setPosition(left,top,right,bottom);
		grObject.getShape().setShapeAnchor(anc);

	}

	public ShapePos getPos()
	{
		GRObjectPos pos = grObject.getPos();
		return new ShapePos(pos);
	}

	/**
	 * Returns null when this object is the last one in the chain.
	 */
	public ShapeObj getNextShapeObj() {
		GRObject next = grObject.getNextObject();
		if (next == null)
			return null;
		return getNextShapeObj(next);
	}
	
	/**
	 * Checks run in this order: pictures become PictureShape with type 3, charts become ChartShape
	 * built from the GRChart's chart, and form controls carry their control kind. Anything else
	 * becomes a plain ShapeObj with type -1. The chart branch casts grobj to GRChart.
	 */
	protected static ShapeObj getNextShapeObj(GRObject grobj) {
		ShapeImpl shape = grobj.getShapeImpl();
		if (shape instanceof drawing.escher.PictureShape) {
			return new PictureShape(grobj,(short)3);
		}
		if (shape instanceof ChartImpl) {
			ChartImpl.API fcChart = ((GRChart) grobj).getFcChart();
			return new ChartShape(fcChart);
		}
		if (shape instanceof FormControl) {
			return new FormControlShape(grobj, ((FormControl) shape).m_eControl);
		}

		return new ShapeObj(grobj, (short)-1);
	}

	/**
	 * Wraps the given object itself, not its successor, and returns null for a null object.
	 */
	public ShapeObj getShapeObjFromGRObject(GRObject grobj) {
		if (grobj == null)
			return null;
		
		return getNextShapeObj(grobj);
	}

	public String getName() {
		return grObject.getName();
	}


}
