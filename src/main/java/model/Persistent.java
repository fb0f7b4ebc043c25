/*
 * An interface that declares no methods, so implementing it adds no behaviour.
 */
package model;

public interface Persistent
{
}
