package drawing.escher;

public interface DrawingClient
{
}
