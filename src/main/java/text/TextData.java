package text;

public class TextData
{
}
