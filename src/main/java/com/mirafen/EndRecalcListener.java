package com.mirafen;

public interface EndRecalcListener
{
}
