package com.mirafen;

public class StartRecalcEvent
{
}
