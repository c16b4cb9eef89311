/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a character set by number. The
 * stand-in database keeps all text in UTF-8, so every number, -1 (the database's own) included,
 * stands for UTF-8.
 */
package oracle.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharacterSet
{
  int id;

  CharacterSet(int id)
  {
    this.id = id;
  }

  public static CharacterSet make(int id)
  {
    return new CharacterSet(id);
  }

  Charset charset()
  {
    return StandardCharsets.UTF_8;
  }
}
