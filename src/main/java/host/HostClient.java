package host;

public class HostClient
{
}
