package io;

public class Buffers
{
}
