package db.filter;

public class RecordKey
{
}
