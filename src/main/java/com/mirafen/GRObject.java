package com.mirafen;

public class GRObject
{
}
