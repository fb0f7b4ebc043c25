package R;

public class CfvoCriterion
{
}
