package chart;

import drawing.escher.ShapeFormat;
import drawing.escher.ShapeImpl;

import gfx.FillFormat;
import gfx.LineFormat;

/**
 * The shape format of a chart element, made from its fill and its border. A chart element has no
 * drawing shape of its own, so the shape is null for it.
 */
public class ChartShapeFormat extends ShapeFormat
{
	private final FillFormat fill;
	private final LineFormat line;

	/**
	 * shape is not kept; getFill and getPen answer only from the fill and line given here.
	 */
	public ChartShapeFormat(ShapeImpl shape, FillFormat fill, LineFormat line)
	{
		this.fill = fill;
		this.line = line;
	}

	@Override
	public FillFormat getFill()
	{
		return fill;
	}

	@Override
	public LineFormat getPen()
	{
		return line;
	}
}
