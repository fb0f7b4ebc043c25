package R;

public class InterruptMonitor
{
}
