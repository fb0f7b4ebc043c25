package tools;

public class CharReader
{
}
