package packaging;

public class RelationTable
{
}
