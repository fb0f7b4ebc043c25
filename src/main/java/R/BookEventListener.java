package R;

public interface BookEventListener
{
}
