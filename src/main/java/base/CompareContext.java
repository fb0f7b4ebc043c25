package base;

public class CompareContext
{
}
