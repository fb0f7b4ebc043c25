/*
 * An empty class with no fields or methods.
 */
package db.filter;

public class CalcHelper
{
}
