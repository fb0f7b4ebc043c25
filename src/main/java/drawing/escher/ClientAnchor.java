package drawing.escher;

public class ClientAnchor
{
}
