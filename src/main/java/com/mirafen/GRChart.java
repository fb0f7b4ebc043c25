package com.mirafen;

import R.ChartImpl;

/** A chart drawn on a sheet. */
public class GRChart extends GRObject
{
	public GRChart(ChartImpl chart)
	{
		super(chart);
	}

	/** The chart interface of the chart. */
	public ChartImpl.API getFcChart()
	{
		// The shape is the ChartImpl that the constructor took, so the cast holds; a new API
		// wrapper is made on each call.
		return new ChartImpl.API((ChartImpl) getShapeImpl());
	}
}
