package core;

public class Cloner
{
}
