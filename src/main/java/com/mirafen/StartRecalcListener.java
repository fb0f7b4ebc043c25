package com.mirafen;

public interface StartRecalcListener
{
}
