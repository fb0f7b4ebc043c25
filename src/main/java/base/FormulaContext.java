package base;

public class FormulaContext
{
}
