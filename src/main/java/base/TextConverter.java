package base;

public class TextConverter
{
}
