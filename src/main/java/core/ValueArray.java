package core;

public class ValueArray
{
}
