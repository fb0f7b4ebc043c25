package drawing.escher;

public class Cluster
{
}
