package R;

public class FormulaCursor
{
}
