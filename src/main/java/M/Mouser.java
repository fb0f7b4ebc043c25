package M;

public abstract class Mouser
{
}
