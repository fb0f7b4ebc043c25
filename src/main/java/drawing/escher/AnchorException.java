/*
 * A checked exception that adds no members to those of Exception.
 */
package drawing.escher;

public class AnchorException extends Exception
{
}
