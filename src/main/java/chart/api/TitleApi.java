package chart.api;

public class TitleApi
{
}
