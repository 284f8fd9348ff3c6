package org.pelvatro.lang;

/**
 * Character properties that the readers and tokenizers share.
 */
public class CharacterUtils {
  private CharacterUtils() {}

  /**
   * Test whether the code point is a combining mark (general category Mn, Mc or Me),
   * which belongs to the character before it.
   */
  public static boolean isCombiningCharacter(int codePoint) {
    switch (Character.getType(codePoint)) {
    case Character.NON_SPACING_MARK:
    case Character.COMBINING_SPACING_MARK:
    case Character.ENCLOSING_MARK:
      return true;
    default:
      return false;
    }
  }
}
