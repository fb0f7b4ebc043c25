package drawing;

public class PictureImpl
{
}
