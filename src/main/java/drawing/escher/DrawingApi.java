package drawing.escher;

public interface DrawingApi
{
}
