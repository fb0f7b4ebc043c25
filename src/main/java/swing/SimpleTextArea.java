package swing;

public class SimpleTextArea
{
}
