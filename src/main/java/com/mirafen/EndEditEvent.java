package com.mirafen;

public class EndEditEvent
{
}
