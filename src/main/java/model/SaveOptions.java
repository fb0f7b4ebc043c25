package model;

public class SaveOptions
{
}
