package model;

public class RecordWriter
{
}
