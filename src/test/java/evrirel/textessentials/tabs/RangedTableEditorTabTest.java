/*
 * Opens ranged-table text in the Ranged Table tab, extracts it, and checks that only the data rows
 * reach the table, under the header line's column names. The "!Roll 2 6 1" line sets the three
 * spinners. `draw` then presses Pick or Roll repeatedly in a chosen column mode. Each result must
 * name the cell of the row whose from..to range contains the drawn number.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class RangedTableEditorTabTest
{
  Gui _g = Gui.start();
  RangedTableEditorTab _t;

  @Test
  void extractPickAndRoll()
  {
    _t = _g.open("Ranged Table", "from|to|Name|Weight\n \t\n# note\n!Roll 2 6 1\n2|5|Goblin|light\n6|9|Orc|medium\n12|13|Troll|heavy\n");
    Gui.click(_t.hPanel, "Extract");
    Gui.sync();
    assertEquals(List.of("[from, to, Name, Weight]", "[2, 5, Goblin, light]", "[6, 9, Orc, medium]", "[12, 13, Troll, heavy]"), Gui.onEdt(() ->
    {
      assertTrue(_t.tPane1.indexOfTab("Extract") > 0);
      List<String> _rows = new ArrayList<>();
      for(int _r=-1; _r<_t.tTable.getRowCount(); _r++)
      {
        List<Object> _cells = new ArrayList<>();
        // Row -1 stands for the header, so the column names come first in the list.
        for(int _c=0; _c<_t.tTable.getColumnCount(); _c++) _cells.add(_r < 0 ? _t.tTable.getColumnName(_c) : _t.tTable.getValueAt(_r, _c));
        _rows.add(_cells.toString());
      }
      return _rows;
    }));
    // The spinners must read 2, 6 and 1, the values from the "!Roll" line.
    assertEquals(List.of(2, 6, 1), Gui.onEdt(() -> Gui.find(_t.hPanel, JSpinner.class).stream().map(JSpinner::getValue).toList()));
    // Pick results are accepted from 2 and Roll results from 3, both up to 13.
    draw("Pick", "Weight", 2, "light", "medium", "heavy");
    draw("Roll", "Name", 3, "Goblin", "Orc", "Troll");
  }

  // Draws until each row and the gap (10..11) came up; each line must name the cell of n's row.
  void draw(String _button, String _mode, int _lo, String... _cells)
  {
    Gui.onEdt(() -> { Gui.find(_t.hPanel, JComboBox.class).get(0).setSelectedItem(_mode); return null; });
    Pattern _p = Pattern.compile("- - Pick -> " + _mode + " - - - - - -\n(\\d+) -> (.+)\n");
    Set<String> _seen = new HashSet<>();
    // Stops once four distinct results have appeared (three cells plus "out of range"), or after
    // 1000 draws. Fewer than four then fails below.
    for(int _i=0; _i<1000 && _seen.size() < 4; _i++)
    {
      String _log = _g.press(_t.hPanel, _button);
      Matcher _m = _p.matcher(_log);
      assertTrue(_m.matches(), _log);
      int _n = Integer.parseInt(_m.group(1));
      assertTrue(_lo <= _n && _n <= 13, _m.group());
      // 2..5 maps to the first row, 6..9 to the second, 10..11 to the gap, and 12..13 to the
      // third. For example, 7 gives index 1, which is "medium" in Weight mode.
      assertEquals(_n == 10 || _n == 11 ? "out of range" : _cells[_n < 6 ? 0 : _n < 10 ? 1 : 2], _m.group(2));
      _seen.add(_m.group(2));
    }
    assertEquals(4, _seen.size(), _seen.toString());
  }
}
