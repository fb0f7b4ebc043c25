package drawing;

public interface ClientView
{
}
