/*
 * Static helpers that build accessor-style names. Each helper capitalizes a key, prefixes it with
 * get, set or compute, and interns the joined string through Identifier.lookup.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.java.Identifier;

public class 
AccessorUtilities {
   /**
    * Only the first character is uppercased. An empty string throws here, because substring(0,1)
    * needs at least one character.
    */
   public static String 
   capitalize(String s) {
       return (s.substring(0,1).toUpperCase()).concat(s.substring(1));
   }

   public static String 
   deCapitalize(String s) {
       return (s.substring(0,1).toLowerCase()).concat(s.substring(1));
   }

    public static String 
    capitalize(Identifier id) {
        return capitalize(id.getName().toString());
    }


    public static Identifier
    make(String nameHead, String nameTail) {
	// 
	// First form this name correctly
	//
	return Identifier.lookup(new StringBuffer().append(nameHead).append(nameTail).toString());
    }

    /**
     * For example, head "get" and key "name" give the identifier getName.
     */
    public static Identifier
    makePrefixed(String head, String key) {
	// 
	// First form this name correctly
	//
	return make(head, capitalize(key));
    }

    public static Identifier
    makeGetter(String key) {
	return makePrefixed("get", key);
    }

    public static Identifier
    makeGetter(Identifier id) {
	return makeGetter(id.toString());
    }

    public static Identifier
    makeSetter(String key) {
	return makePrefixed("set", key);
    }

    public static Identifier
    makeSetter(Identifier id) {
	return makeSetter(id.toString());
    }

    /**
     * For key "size" the result is computeSize.
     */
    public static Identifier
    makeInitializer(String key) {
	return makePrefixed("compute", key);
    }

    public static Identifier
    makeInitializer(Identifier id) {
	return makeInitializer(id.toString());
    }
}
