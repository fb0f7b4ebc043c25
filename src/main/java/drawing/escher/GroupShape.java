package drawing.escher;

public class GroupShape
{
}
