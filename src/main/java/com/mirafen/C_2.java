package com.mirafen;

public class C_2
{
}
