package com.mirafen;

public class ChartModelWrapper
{
}
