/*
 * Stand-in for the vendor's SQLJ profile customizer (not the vendor's): the server hands it each
 * serialized SQLJ profile loaded as a resource, to be customized for the schema. No customizer is
 * at hand, so the profile comes back unchanged.
 */
package sqlj.framework.ide.aurora;

public class AuroraCustomizer
{
  public static byte[] customize(String name, byte[] profile, int ownerNumber) throws Exception
  {
    return profile;
  }
}
