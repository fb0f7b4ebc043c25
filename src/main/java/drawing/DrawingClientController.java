package drawing;

/** The controller of the view that a drawing is shown in, as the drawing layer sees it. */
public interface DrawingClientController
{
}
