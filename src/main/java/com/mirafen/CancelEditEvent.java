package com.mirafen;

public class CancelEditEvent
{
}
