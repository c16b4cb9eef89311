/*
 * Turns a mixed-case name into lower-case words joined by a delimiter. transform walks the
 * characters and asks needsDelimiter whether each one starts a word. Underscores are doubled, and
 * dots become delimiters once the result is lower-cased.
 */
package oracle.aurora.ncomp.jvmc;

/**
 *	Turns a mixed-case name into lower-case words separated by the
 *	given delimiter; underscores are doubled and dots become delimiters.
 */
public class NameFlattener {
	/**
	 * With '_' as the delimiter, "getFooBar" gives "get_foo_bar", and "URLName" gives "_url_name":
	 * the leading U and the N before "ame" each start a word.
	 */
	String transform (String input, char delimiter) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char letter = input.charAt(i);
			if (letter == '_') {
				buf.append("__");
			} else {
				if(needsDelimiter(input, i)){ buf.append(delimiter); }
				buf.append(letter);
			}
		}
		return buf.toString().toLowerCase().replace('.', delimiter);
	}
	
	private final boolean needsDelimiter(String input, int pos) {
		// A capital in the first position always gets a delimiter, even when no word comes before
		// it.
		return (pos == 0 && Character.isUpperCase(input.charAt(pos))) || beginsNewWord(input, pos);
	}
	
	private final boolean beginsNewWord(String input, int pos) {
		return Character.isUpperCase(input.charAt(pos))
			   && (followedByLowerCase(input, pos) || followsLowerCase(input, pos));
	}

	private final boolean followedByLowerCase(String input, int pos) {
		return (pos + 1 < input.length()) && Character.isLowerCase(input.charAt(pos + 1));
	}
	private final boolean followsLowerCase(String input, int pos) {
		return (pos > 0) && Character.isLowerCase(input.charAt(pos - 1));
	}
}
