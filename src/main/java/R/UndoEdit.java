package R;

public class UndoEdit
{
}
