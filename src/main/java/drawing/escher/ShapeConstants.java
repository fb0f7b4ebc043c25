package drawing.escher;

/** Constants of the shape API. */
public class ShapeConstants
{
	/**
	 * ShapeUtil.getEShape returns this same instance for type 4.
	 */
	public static final EShape eGroup = new EShape((short) 4);
}
