package drawing;

public class CommentImpl
{
}
