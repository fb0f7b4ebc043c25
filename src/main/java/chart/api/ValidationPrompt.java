package chart.api;

public class ValidationPrompt
{
}
