package core;

public class LocaleSettings
{
}
