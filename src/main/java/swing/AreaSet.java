package swing;

public abstract class AreaSet
{
}
