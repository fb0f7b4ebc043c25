package drawing.escher;

public interface EscherReader
{
}
