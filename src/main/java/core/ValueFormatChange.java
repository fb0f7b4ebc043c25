package core;

public class ValueFormatChange
{
}
