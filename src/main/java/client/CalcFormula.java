/*
 * A public class of the client package that declares no fields or methods.
 */
package client;

public class CalcFormula
{
}
