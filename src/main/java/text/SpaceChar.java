package text;

public class SpaceChar
{
}
