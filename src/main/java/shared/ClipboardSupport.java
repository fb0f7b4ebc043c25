package shared;

public class ClipboardSupport
{
}
