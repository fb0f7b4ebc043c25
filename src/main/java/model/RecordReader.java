package model;

public class RecordReader
{
}
