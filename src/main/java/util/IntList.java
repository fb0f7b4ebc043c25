package util;

public class IntList
{
}
