package com.mirafen;

public class GRChart
{
}
