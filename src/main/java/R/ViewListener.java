package R;

public interface ViewListener
{
}
