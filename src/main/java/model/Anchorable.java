package model;

public class Anchorable
{
}
