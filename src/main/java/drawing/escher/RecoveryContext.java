package drawing.escher;

public interface RecoveryContext
{
}
