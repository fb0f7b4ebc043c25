package ui;

/** What the drawing layer holds of the view that shows it. */
public interface ClientViewHandle
{
}
