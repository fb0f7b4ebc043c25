package R;

public class ColorCriterion
{
}
