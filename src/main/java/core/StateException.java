package core;

/** An operation that the present state does not allow, such as a paste special from a cut. */
public class StateException extends RuntimeException
{
}
