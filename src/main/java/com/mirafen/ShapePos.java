package com.mirafen;

public class ShapePos
{
}
