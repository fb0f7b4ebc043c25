package db.filter;

public class FormulaToken
{
}
