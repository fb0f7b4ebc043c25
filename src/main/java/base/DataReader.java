package base;

/** A reader of binary records. */
public interface DataReader
{
}
