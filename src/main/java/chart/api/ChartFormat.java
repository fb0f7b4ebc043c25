package chart.api;

import chart.AreaFormat;

/** The format of a chart element as the chart interface gets and sets it: its fill and its border. */
public class ChartFormat extends AreaFormat
{
}
