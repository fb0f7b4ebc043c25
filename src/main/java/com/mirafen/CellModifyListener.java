package com.mirafen;

public interface CellModifyListener
{
}
