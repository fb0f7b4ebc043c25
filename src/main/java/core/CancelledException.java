/*
 * A checked exception without state of its own, built only through the implicit no-argument
 * constructor.
 */
package core;

public class CancelledException extends Exception
{
}
