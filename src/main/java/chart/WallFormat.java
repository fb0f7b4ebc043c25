package chart;

/**
 * The format of the walls or the floor of a 3D chart.
 */
public class WallFormat extends AreaFormat
{

}
