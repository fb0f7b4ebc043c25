package drawing;

public class ClientPainter
{
}
