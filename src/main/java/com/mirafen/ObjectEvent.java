package com.mirafen;

public class ObjectEvent
{
}
