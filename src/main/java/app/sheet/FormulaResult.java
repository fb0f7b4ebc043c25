package app.sheet;

public class FormulaResult
{
}
