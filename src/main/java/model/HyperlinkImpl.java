package model;

public class HyperlinkImpl
{
}
