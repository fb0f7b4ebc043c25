package R;

public class ClientData
{
}
