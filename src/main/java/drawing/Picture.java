package drawing;

public class Picture
{
}
