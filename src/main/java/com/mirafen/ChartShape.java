package com.mirafen;

import R.ChartImpl;

/** A chart on a sheet, or the chart of a chart sheet. */
public class ChartShape extends ShapeObj
{
	ChartShape(ChartImpl.API chart)
	{
		// The chart is reached again through the GRChart made here, not through a field.
		super(new GRChart(chart.getFcChartImpl()), (short)-1);
	}

	ChartImpl.API getChartApi()
	{
		return ((GRChart) getGrObject()).getFcChart();
	}
}
