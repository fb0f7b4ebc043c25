package drawing.escher;

/** The public face of a drawing. */
public interface DrawingApi
{
}
