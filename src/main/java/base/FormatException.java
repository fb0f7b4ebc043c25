/*
 * A checked exception with no fields; callers must catch or declare it.
 */
package base;

public class FormatException extends Exception
{
}
