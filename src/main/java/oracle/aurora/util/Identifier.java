package oracle.aurora.util;

/**
 * Defines the hash code and the equality of the elements of a hashed
 * collection.
 * <p>
 * An element may be looked up by a key that is not an element itself:
 * hash and identify take elements, findHash and findIdentify take a key.
 * findHash of a key must equal hash of the elements it finds.
 */

public interface Identifier {
    /**
     * Return the hash code of an element.
     */
    public int hash(Object obj);

    /**
     * Return the hash code of a key.
     */
    public int findHash(Object obj);

    /**
     * Return true if two elements are the same.
     * @param obj1 an element of the collection.
     * @param obj2 the element presented.
     */
    public boolean identify(Object obj1, Object obj2);

    /**
     * Return true if an element matches a key.
     * @param obj1 an element of the collection.
     * @param obj2 the key presented.
     */
    public boolean findIdentify(Object obj1, Object obj2);
}
