/*
 * Loads text into a Conflux and checks which keys it builds, and how `setBreakHarder` and
 * `setTableSize` change them. It also checks the shape of generated words and ids.
 */
package evrirel.textessentials.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfluxTest
{
  private static Set<String> keys(Conflux _c)
  {
    return _c.entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toSet());
  }

  @Test
  void wordsAndTableSize()
  {
    Conflux _c = Conflux.create();
    _c.loadFromString(2, "don't");
    // With key length 2, "don't" gives do, on and n' but not 't.
    assertEquals(Set.of("do", "on", "n'"), keys(_c));
    _c.setBreakHarder(true);
    _c.loadFromString(2, " Don't stop ");
    // Loading again replaces the earlier keys, since n' and on are gone. Keys are lower-cased, as
    // "Don" yields do.
    assertEquals(Set.of("do", "st", "to"), keys(_c));
    _c.setTableSize(3);
    // Changing the table size rebuilds keys from the loaded text without reloading. Going back to
    // 2 restores the same set.
    assertEquals(Set.of("sto"), keys(_c));
    _c.setTableSize(2);
    assertEquals(Set.of("do", "st", "to"), keys(_c));
  }

  @Test
  void naturalEndingAndIds()
  {
    ArcRand _rng = ArcRand.create();
    Conflux _c = Conflux.create();
    _c.setFudge(4);
    _c.loadFromString(2, "Aldebaran Betelgeuse Capella Deneb Fomalhaut Rigel Sirius Vega Antares Arcturus");
    Set<String> _ends = Set.of("an", "se", "la", "eb", "ut", "el", "us", "ga", "es");
    for(int _i=0; _i<300; _i++)
    {
      String _w = _c.generateWord(_rng, 5, true);
      // With the ending flag set, words are 5 to 9 letters long and end with the last two letters
      // of one of the loaded names.
      assertTrue(_w.length() >= 5 && _w.length() <= 9 && _ends.contains(_w.substring(_w.length() - 2)), _w);
    }
    // Both ids start with five lower-case letters. This form adds a space and decimal digits; the
    // shorter call adds a hyphen and hex digits.
    assertTrue(_c.toId(_rng, "1f", 5, false, 0xFFL, 10, false).matches("[a-z]{5} 31"));
    assertTrue(_c.toId(_rng, "1ff", 5, false, 0xFFL).matches("[a-z]{5}-ff"));
  }
}
