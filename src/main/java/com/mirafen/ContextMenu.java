package com.mirafen;

public class ContextMenu
{
	public static class EContext
	{
	}
}
