package BI;

public class LocaleUtil
{
}
