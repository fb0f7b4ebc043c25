package com.mirafen;

public interface CancelEditListener
{
}
