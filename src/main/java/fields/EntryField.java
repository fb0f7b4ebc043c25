package fields;

public class EntryField
{
}
