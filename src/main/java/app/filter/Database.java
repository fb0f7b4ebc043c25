package app.filter;

public class Database
{
}
