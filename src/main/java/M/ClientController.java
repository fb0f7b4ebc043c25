package M;

public abstract class ClientController
{
}
