package com.mirafen;

public class ChartShape
{
}
