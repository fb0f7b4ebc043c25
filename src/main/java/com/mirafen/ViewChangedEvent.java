package com.mirafen;

public class ViewChangedEvent
{
}
