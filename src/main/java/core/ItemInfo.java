/*
 * An empty class that array copy strategies take as itemInfo; CellArrayBase passes null for it.
 */
package core;

public class ItemInfo
{
}
