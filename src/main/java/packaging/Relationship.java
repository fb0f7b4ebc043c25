package packaging;

public class Relationship
{
}
