package DorneNo;

/*	This interface announces the passage of a few pieces of
	information as a String.
	Its purpose is to allow distant components to receive these messages
	and report them out in some cohesive way.
	For instance, a dialog might be used to briefly kick up
	the new message string in a persistent dialog box.
*/

public interface Messenger
{
/**
 * Receives a whole report, which may span several lines.
 */
public void message (String aString);
}
