/*
 * A public class of the client package with no fields or methods.
 */
package client;

public class DisplayZoom
{
}
