package R;

public class ValidationPrompt
{
}
