package com.mirafen;

public interface AutoFilter
{
	public static class Operator
	{
	}
}
