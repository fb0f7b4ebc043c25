package drawing.escher;

/** The public face of a set of shapes. */
public interface ShapeRangeApi
{
}
