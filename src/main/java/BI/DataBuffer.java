package BI;

public class DataBuffer
{
}
