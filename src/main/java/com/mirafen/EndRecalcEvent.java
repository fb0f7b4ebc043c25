package com.mirafen;

public class EndRecalcEvent
{
}
