package core;

public class EventContexts
{
}
