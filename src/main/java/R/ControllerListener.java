package R;

public interface ControllerListener
{
}
