package oracle.aurora.ncomp.jvmc.occs;

import java.util.Date;
import java.util.Vector;

/**
 * Builds the text of a generated file's header comment.
 */
public 
class FileHeader {
	
	private static String creationYear = "1997";

	/**
	 * Date.getYear counts from 1900, which is why 1900 is added.
	 */
	private static String currentYear = Integer.toString(1900 + (new Date()).getYear(), 10);

	/**
	 * Shows a single year when both years are equal, otherwise the creation year followed by ", "
	 * and the current year.
	 */
	public static String oracleBanner =
		"Copyright (c) Oracle Corporation " + creationYear +
			((creationYear.equals(currentYear)) ? "" : (", " + currentYear)) + ".  All Rights Reserved.";

	/**
	 * Splits at every newline, so "a\nb\n" gives "a", "b" and an empty last line; null input
	 * returns null.
	 */
	private static String[] chop(String text) {

		if (text != null) {

			Vector vec = new Vector();	
			int cur = 0, pos = 0;
			while ((pos = text.indexOf('\n', cur)) > -1) {
				vec.addElement(text.substring(cur, pos)); 
				cur = pos+1;
			}			
			vec.addElement(text.substring(cur, text.length()));

			String[] result = new String[vec.size()];
			vec.copyInto(result);
			return result;
		}

		return null;
	}

	private static String makeAttribute(String[] text) {
		if (text != null) {
			StringBuffer res = new StringBuffer();
			for (int idx = 0; idx < text.length; idx++) {
				res.append("  " + text[idx] + "\n");
			}
			return res.toString();
		}

		return null;
	}

	private String name;
	private String description;
	private String publicFunctions;
	private String modified;

	public FileHeader(	String name, String description, 
						String publicFunctions, String modified) {

		this.name = makeAttribute(chop(name));
		this.description = makeAttribute(chop(description));
		this.publicFunctions = makeAttribute(chop(publicFunctions));
		this.modified = makeAttribute(chop(modified));
	}

	/**
	 * A null section returns an empty string, so its heading is left out entirely.
	 */
	private static String get(String d, String s) {

		return ((s != null) ? ("\n" + d + "\n" + s) : ""); 
	}

	public String toString() {
		return get("NAME", name) + get("DESCRIPTION", description) +
			   get("PUBLIC FUNCTIONS", publicFunctions) + get("MODIFIED", modified);
	}

	public static void main(String args[]) {
	
		System.out.println(				// create
			new FileHeader(				// a file
				"test.c : test file", // header
				"purely for test",  
				"main()",
				" *** generated! *** "
			  ) 
		);

		System.out.println(				// create
			new FileHeader(				// a file
				"test.c :\ntest file", // header
				"purely for\ntest",  
				"\n\nmain\n(\n)\n" + oracleBanner, 
				" *** generated! *** "
			  ) 
		);

		System.out.println(				// test
			new FileHeader(				// nulls
				null,
				"ku!",  
				null, 
				null 
			  ) 
		);
	}
}
