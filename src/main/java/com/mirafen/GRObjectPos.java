package com.mirafen;

public class GRObjectPos
{
}
