/*
 * States that a list item moves through while its cover animation opens or closes it.
 */
package src.safeboxfree;

public enum ListItemStatus 
{
	closed, 
	open, 
	inTransition
}
