package model;

public class FileInfo
{
}
