package com.mirafen;

public class HyperLink
{
}
