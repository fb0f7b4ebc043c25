package db.filter;

public class RelatedBooks
{
}
