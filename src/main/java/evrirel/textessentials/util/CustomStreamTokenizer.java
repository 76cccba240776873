package evrirel.textessentials.util;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * A StreamTokenizer that also gives the current token as text.
 */
public class CustomStreamTokenizer extends StreamTokenizer
{
  public static CustomStreamTokenizer create(Reader _reader)
  {
    return new CustomStreamTokenizer(_reader);
  }

  public CustomStreamTokenizer(Reader _reader)
  {
    super(_reader);
  }

  /**
   * The word of a word token, the text between the quotes of a quoted token, the number of a
   * number token (without ".0" when it is whole).
   */
  public String tokenAsString()
  {
    if(ttype == TT_NUMBER)
    {
      return nval == Math.rint(nval) ? Long.toString((long) nval) : Double.toString(nval);
    }
    return sval;
  }
}
