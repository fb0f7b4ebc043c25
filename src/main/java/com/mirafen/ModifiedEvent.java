package com.mirafen;

public class ModifiedEvent
{
}
