package drawing.escher;

/** A shape of a drawing. */
public interface ShapeObject
{
}
