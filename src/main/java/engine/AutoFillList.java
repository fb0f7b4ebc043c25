package engine;

public class AutoFillList
{
}
