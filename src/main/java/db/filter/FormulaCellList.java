package db.filter;

public class FormulaCellList
{
}
