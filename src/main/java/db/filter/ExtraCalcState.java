package db.filter;

public class ExtraCalcState
{
}
