/*
 * Tests the Word Confluxer tab through the test driver. The first test extracts from a sample text
 * and reads the tab's table as a map from run to following letters. It then checks that each
 * picked word has five letters and follows that table, and that star names and personal names are
 * distinct. The second test runs each generator on a sample that was never extracted and checks
 * how many names a one-word sample yields.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JSpinner;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class ConfluxEditorTabTest
{
  @Test
  void extractFillsTableThatPickAndNamesFollow()
  {
    Gui _g = Gui.start();
    ConfluxEditorTab _t = _g.open("Word Confluxer", "The quick brown fox jumps over the lazy dog, while seven silver swans sing softly"
        + " under bright morning light; the river runs past stone walls toward distant hills where"
        + " shepherds tend their flocks beneath tall green trees and wander along winding lanes.");
    Gui.click(_t, "Extract");
    Gui.sync();
    Map<String, String> _next = Gui.onEdt(() ->
    {
      JXTable _x = Gui.find(_t, JXTable.class).get(0);
      // The map is seeded with the column headers, so the header check below reads the same map.
      Map<String, String> _m = new HashMap<>(Map.of(_x.getColumnName(0), _x.getColumnName(1)));
      for(int _r=0; _r<_x.getModel().getRowCount(); _r++) _m.put((String) _x.getModel().getValueAt(_r, 0), (String) _x.getModel().getValueAt(_r, 1));
      return _m;
    });
    assertEquals("Next", _next.get("Lookup"));
    // Words such as "the" and "their" put 'e' among the letters that follow "th".
    assertTrue(_next.get("th").contains("e"));
    Gui.click(_t, "Pick");
    List<String> _words = _g.logAfter("- - Pick - - - - - -");
    assertEquals(5, _words.size());
    for(String _w : _words)
    {
      assertEquals(5, _w.length(), _w);
      // Each two-letter run must list the letter after it; for example, "there" checks th→e, he→r
      // and er→e.
      for(int _i=0; _i+2<5; _i++) assertTrue(_next.getOrDefault(_w.substring(_i, _i+2), "").contains(_w.substring(_i+2, _i+3)), _w);
    }
    Gui.click(_t, "Star Names");
    assertEquals(5, Set.copyOf(_g.logAfter("- - Star Names - - - - - -")).size());
    Gui.click(_t, "Personal Names");
    List<String> _names = _g.logAfter("- - Personal Names - - - - - -");
    assertEquals(5, Set.copyOf(_names).size());
    _names.forEach(_n -> assertTrue(_n.matches("\\p{Lu}\\p{Ll}+ \\p{Lu}\\p{Ll}+"), _n));
  }

  // Each generator extracts when nothing was; a sample with one word gives one personal name, and
  // fewer star names than the 600 asked for, and both stop.
  @Test
  void generatorsExtractFirstAndStopWhenNamesRunOut()
  {
    Gui _g = Gui.start();
    Object[][] _cases = {{"Pick", 5, "ab", 5, 5}, {"Personal Names", 5, "Ab Ab", 1, 1}, {"Star Names", 600, "Ab([- ][0-9a-f]+)?", 10, 599}};
    for(Object[] _c : _cases)
    {
      ConfluxEditorTab _t = _g.open("Word Confluxer", "ab");
      Gui.onEdt(() ->
      {
        // The spinner at index 2 receives the number of results asked for.
        Gui.find(_t, JSpinner.class).get(2).setValue(_c[1]);
        return null;
      });
      Gui.click(_t, (String) _c[0]);
      List<String> _names = _g.logAfter("- - " + _c[0] + " - - - - - -");
      _names.forEach(_n -> assertTrue(_n.matches((String) _c[2]), _n));
      // Pick must give all 5 words and Personal Names exactly 1, while Star Names must give
      // between 10 and 599 of the 600.
      assertTrue((int) _c[3] <= _names.size() && _names.size() <= (int) _c[4], _names::toString);
    }
  }
}
