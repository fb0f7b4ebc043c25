package escher;

public class Fill
{
}
