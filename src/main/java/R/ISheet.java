package R;

public interface ISheet
{
}
