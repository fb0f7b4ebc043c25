package swing;

public class DragDropListenerList
{
}
