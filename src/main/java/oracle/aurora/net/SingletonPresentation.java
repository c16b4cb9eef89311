/*
 * Contract for building a Presentation from a given name.
 */
package oracle.aurora.net;

public interface SingletonPresentation
{

   abstract Presentation initializePresentation(String name);

}
