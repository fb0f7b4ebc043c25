/*
 * A checked exception that adds nothing to Exception; only the implicit no-argument constructor
 * builds one.
 */
package core;

public class ApiException extends Exception
{
}
