package base;

public class RecordKeyComparator
{
}
