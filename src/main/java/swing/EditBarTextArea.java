package swing;

public class EditBarTextArea
{
}
