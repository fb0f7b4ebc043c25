package chart;

/**
 * The format of the up or the down bars of a line chart.
 */
public class UpDownBarFormat extends AreaFormat
{

}
