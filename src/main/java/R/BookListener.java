package R;

public interface BookListener
{
}
