package swing;

public interface DragDropListener
{
}
