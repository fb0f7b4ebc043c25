package R;

public class FormulaCell
{
}
