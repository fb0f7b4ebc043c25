package com.mirafen;

public class NumberFormatEntry
{
}
