package R;

public class PaneState
{
}
