package com.mirafen;

public class CellModifyEvent
{
	public static class ModifyAction
	{
	}
}
