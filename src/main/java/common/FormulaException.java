package common;

public class FormulaException extends Exception
{
}
