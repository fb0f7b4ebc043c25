package db.filter;

public class FormulaCriteriaCell
{
}
