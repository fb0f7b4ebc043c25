package base;

public interface DataReader
{
}
