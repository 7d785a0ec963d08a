package lantenia.space.ftp;

import java.util.StringTokenizer;
import java.util.Vector;

import lantenia.space.SpaceFile;
import lantenia.space.SpaceFilenameFilter;

/**
 *<B>GlobFilter</B> class is used for filtering wildcards in directory listings.
 *
 * Constructs a filter according to given wildcard. Supports * matches any
 * substring, ? matches any character. Pattern should match entire
 * filename.
 *
 */
class GlobFilter implements SpaceFilenameFilter {

	final String findToken = "find";
	final String expectToken = "expect";
	final String anythingToken = "anything";
	final String nothingToken = "nothing";

	String pattern;
	/**
	 * Holds command/argument pairs: element i is findToken or expectToken, and i+1 is its argument.
	 */
	Vector tokens = new Vector();

	String describe() {
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<tokens.size(); i+=2 ) {
			sb.append( "(" ).append( (String)(tokens.elementAt(i)) ).
			append( " " ).append( (String)(tokens.elementAt(i+1)) ).append( ") ");
		}
		return sb.toString();
	}

	public String toString() {
		return pattern;
	}

	public boolean accept(SpaceFile dir, String name) {
		// Lower-cased to match the lower-cased pattern.
		name = name.toLowerCase();

		int i;
		String command;
		String argument;

		boolean retVal = true;
		// multiple pointers into string
		int namePointer = 0;
		// The last find that matched and where its next search starts; a later mismatch goes back
		// to it.
		int lastFind = -1;
		int retryFrom = 0;

		i=0;
		while( i < tokens.size() ) {
			command = (String)tokens.elementAt(i);
			argument = (String)tokens.elementAt(i+1);
			boolean mismatch = false;

			if( command.equals(findToken) ) {
				// A trailing * accepts whatever remains of the name.
				if( argument.equals(anythingToken) )
					break;
				else {
					// find takes the first occurrence at or after namePointer and moves past it.
					int j = name.indexOf(argument, namePointer);
					if( j < 0 ) {
						retVal = false;
						break;
					}
					lastFind = i;
					retryFrom = j + 1;
					namePointer = j + argument.length();
				}
			}
			else if( command.equals(expectToken) ) {
				// Expect to be at the end of the string here
				if( argument.equals(nothingToken) ) {
					if( namePointer != name.length() )
						mismatch = true;
					else
						break;
				}
				else if( argument.equals(anythingToken) ) {
					// ? consumes one character, and one must remain.
					if( namePointer >= name.length() )
						mismatch = true;
					namePointer++;
				}
				else {
					int j = name.indexOf(argument, namePointer);
					if( j != namePointer )
						mismatch = true;
					namePointer += argument.length();
				}
			}
			if( mismatch ) {
				// The last find searches again past its match; without one the name is rejected.
				if( lastFind < 0 ) {
					retVal = false;
					break;
				}
				i = lastFind;
				namePointer = retryFrom;
				continue;
			}
			i += 2;
		}

		return retVal;
	}

	GlobFilter(String s) {
		pattern = s;

		// Match case-insensitively
		s = s.toLowerCase();

		// "*?" matches as "?*" does, so the ? is never taken as the * literal
		for( int n=s.indexOf("*?");
			 n >= 0; n=s.indexOf("*?") ) {
			s = s.substring(0,n) + "?*" + s.substring(n+2);
		}

		// Filter out the "**" case to "*"
		for( int n=s.indexOf("**");
			 n >= 0; n=s.indexOf("**") ) {
			s = s.substring(0,n+1) + s.substring(n+2);
		}

		StringTokenizer st = new StringTokenizer( s, "*?", true );

		String lastToken = null;
		while( st.hasMoreTokens() ) {
			String token = st.nextToken();
			lastToken = token;

			// Example: "*.txt" becomes (find .txt)(expect nothing), and "a*" becomes (expect
			// a)(find anything).
			if( token.equals("*") ) {
				tokens.addElement(findToken);
				if( st.hasMoreTokens() ) {
					token = st.nextToken();
					lastToken = token;
					tokens.addElement(token);
				}
				else {
					tokens.addElement(anythingToken);
				}
			}
			else if( token.equals("?") ) {
				tokens.addElement(expectToken);
				tokens.addElement(anythingToken);
			}
			else {
				tokens.addElement(expectToken);
				tokens.addElement(token);
			}
		}
		// The pattern must be non-empty, since lastToken stays null for "". A pattern ending in *
		// gets no end check.
		if( !lastToken.equals("*") ) {
			tokens.addElement(expectToken);
			tokens.addElement(nothingToken);
		}
	}
}
