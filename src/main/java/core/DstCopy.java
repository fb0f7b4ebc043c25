package core;

public class DstCopy
{
}
