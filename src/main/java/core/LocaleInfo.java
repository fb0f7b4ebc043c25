package core;

public class LocaleInfo
{
}
