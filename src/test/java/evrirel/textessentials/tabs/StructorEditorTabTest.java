/*
 * Feeds rule definitions to the Word Structor tab, extracts them, and checks the lookup table and
 * the rule selector. It then picks words from several rules and checks the log against what the
 * rule syntax allows. The source mixes "=" and ":" separators, double, single and missing quotes,
 * and an empty option. A second pass re-extracts edited text to check edge cases.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class StructorEditorTabTest
{
  @Test
  void extractThenPickByRules()
  {
    Gui _g = Gui.start();
    StructorEditorTab _t = _g.open("Word Structor", "name  = [ \"<start><end>\", \"<!start><mid><end>\" ]\nstart = [ ka, \"to\", 'ri' ]\n"
        + "mid   : [ \"<*mid>a\", e ]\nend   = [ n, s, \"\" ]\nx = [\"<!s> <+s> <-s> <nope>\"]\ns = ['aB-cd']\n");
    Gui.click(_t, "Extract");
    Gui.sync();
    JComboBox<?> _combo = Gui.onEdt(() -> Gui.find(_t, JComboBox.class).get(0));
    List<String> _rows = Gui.onEdt(() ->
    {
      TableModel _m = Gui.find(_t, JXTable.class).get(0).getModel();
      List<String> _l = new ArrayList<>(List.of(_m.getColumnName(0) + "/" + _m.getColumnName(1)));
      for(int _r=0; _r<_m.getRowCount(); _r++) _l.add(_m.getValueAt(_r, 0) + "/" + _m.getValueAt(_r, 1));
      for(int _r=0; _r<_combo.getItemCount(); _r++) _l.add("" + _combo.getItemAt(_r));
      return _l;
    });
    // Each row joins its options with " | ", with quotes stripped. The empty option of end leaves
    // a trailing "| ". The combo lists rule names in source order.
    assertEquals(List.of("Lookup/Next", "name/<start><end> | <!start><mid><end>", "start/ka | to | ri",
      "mid/<*mid>a | e", "end/n | s | ", "x/<!s> <+s> <-s> <nope>", "s/aB-cd",
      "name", "start", "mid", "end", "x", "s"), _rows);
    Gui.click(_t, "Pick");
    List<String> _log = _g.logAfter("- - Pick -> name - - - - - -");
    // Five words are expected, and `Set.of` throws on duplicates, so any repeated word also fails
    // the test.
    assertEquals(5, Set.of(_log.toArray()).size());
    // Each word must be a start value with an optional n or s, or a capitalised start followed by
    // "e", any number of a's and the optional ending.
    for(String _w : _log) assertTrue(_w.matches("(ka|to|ri|(Ka|To|Ri)ea*)[ns]?"), _w);
    Gui.onEdt(() ->
    {
      _combo.setSelectedItem("x");
      Gui.find(_t, JSpinner.class).get(0).setValue(1);
      return null;
    });
    Gui.click(_t, "Pick");
    // For 'aB-cd', `<!s>`, `<+s>` and `<-s>` give AB-Cd, AB-CD and ab-cd. An undefined rule prints
    // `*MISSING=nope*`.
    assertTrue(_g.log().endsWith("- - Pick -> x - - - - - -\nAB-Cd AB-CD ab-cd *MISSING=nope*\n"));
    // An unclosed '<' stays text, a rule that only refers to itself ends at the breaker, a single
    // value is a rule of one option; each gives one word, though 5 are asked for.
    Gui.onEdt(() ->
    {
      _t.sourceArea.setText("u = [\"a<b\"]\nr = ['<*r>']\ns = hi\n");
      Gui.find(_t, JSpinner.class).get(0).setValue(5);
      return null;
    });
    Gui.click(_t, "Extract");
    for(String[] _c : new String[][]{{"u", "a<b"}, {"r", "*MISSING=*r*"}, {"s", "hi"}})
    {
      Gui.onEdt(() ->
      {
        _combo.setSelectedItem(_c[0]);
        return null;
      });
      Gui.click(_t, "Pick");
      assertEquals(List.of(_c[1]), _g.logAfter("- - Pick -> " + _c[0] + " - - - - - -"));
    }
  }
}
