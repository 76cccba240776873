/*
 * Checks that loadFrom keeps entries in file order across both separators, both quote kinds,
 * comments, nested lists and stray commas, and that each error message ends with a line number.
 */
package evrirel.textessentials.ldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class LdataUtilTest
{
  @Test
  void readsEntriesInFileOrder()
  {
    Object _m = LdataUtil.loadFrom(new StringReader("z = \"x y\", a : 'q r';\n# a = no\nm = bare // b = no\n"
      + "b : [ 1, \"2\" '3' [ n, [m] ], ];"));
    assertEquals("{z=x y, a=q r, m=bare, b=[1, 2, 3, [n, [m]]]}", _m.toString());
  }

  @Test
  void errorsNameTheLine()
  {
    String[][] _cases = {{"a = [x\n y", "unclosed list at line 2"}, {"a = b\nc = 'x\nd = e", "unclosed quote at line 2"},
      {"a = b\n\nc =", "value expected at line 3"}};
    for(String[] _c : _cases)
    {
      assertEquals(_c[1], assertThrows(IllegalArgumentException.class, () -> LdataUtil.loadFrom(new StringReader(_c[0]))).getMessage());
    }
  }
}
