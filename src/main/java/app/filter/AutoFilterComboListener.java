package app.filter;

public class AutoFilterComboListener
{
}
