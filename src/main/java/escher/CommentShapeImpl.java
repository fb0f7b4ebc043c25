package escher;

public class CommentShapeImpl
{
}
