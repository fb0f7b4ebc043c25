package R;

public interface Printable
{
}
