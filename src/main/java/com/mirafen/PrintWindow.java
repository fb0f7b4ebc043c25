package com.mirafen;

public class PrintWindow
{
}
