/*
 * Tests the Essentials source editor. `open` puts text into a new tab and sets the shared
 * stop-word area; `pick` sets the count spinner, presses Pick and returns the log lines after the
 * Pick header. The tests check that Pick and Stream skip stop words, and that each extract mode
 * splits one text as expected. They also check that Reset re-extracts edited text, and that a
 * Stream started during a long Extract still yields every fragment exactly once.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import javax.swing.*;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class SourceEditorTabTest
{
  static final String _PICK = "- - Pick - - - - - - -", _STREAM = "- - Stream - - - - - - -";

  static SourceEditorTab open(Gui _g, String _text, String _stops)
  {
    SourceEditorTab _t = _g.open("Essentials", _text);
    Gui.onEdt(() ->
    {
      // Stop words sit in a separate area reached through `_g._gui`, not in the tab, so they apply
      // to whatever is extracted next.
      _g._gui.getStopWordsArea().sourceArea.setText(_stops);
      return null;
    });
    return _t;
  }

  static List<String> pick(Gui _g, SourceEditorTab _t, int _n)
  {
    Gui.onEdt(() ->
    {
      Gui.find(_t, JSpinner.class).get(0).setValue(_n);
      return null;
    });
    Gui.click(_t, "Pick");
    return _g.logAfter(_PICK);
  }

  @Test
  void pickAndStreamDrawEachFragmentOnceWithoutStopWords()
  {
    Gui _g = Gui.start();
    for(String _stops : new String[]{"", "beta"})
    {
      Set<String> _want = new TreeSet<>(List.of("alpha", "beta", "gamma"));
      // With no stop words all three fragments remain. With "beta" only alpha and gamma remain,
      // yet Pick 3 still returns three lines whose set must equal those two, so one word repeats.
      _want.remove(_stops);
      SourceEditorTab _t = open(_g, "alpha beta gamma", _stops);
      List<String> _p = pick(_g, _t, 3);
      assertEquals(3, _p.size(), _p::toString);
      assertEquals(_want, new TreeSet<>(_p));
      List<String> _p1 = pick(_g, _t, 1);
      assertTrue(_p1.size() == 1 && _want.contains(_p1.get(0)), _p1::toString);
      Gui.click(_t, "Stream");
      List<String> _s = List.of(_g.log().split("\n"));
      assertEquals(_STREAM, _s.get(0));
      // Stream output is framed by its header and a dashed closing line. Sorted, the lines between
      // must equal the wanted fragments, each exactly once.
      assertEquals("- - - - - - - - - - - -", _s.get(_s.size() - 1));
      List<String> _mid = new ArrayList<>(_s.subList(1, _s.size() - 1));
      Collections.sort(_mid);
      assertEquals(new ArrayList<>(_want), _mid);
      // The fragment table holds one row per fragment left after stop words.
      assertEquals(_want.size(), Gui.onEdt(() -> Gui.find(_t, JXTable.class).get(0).getRowCount()));
    }
  }

  @Test
  void extractEachModeWithoutStopWordsAndResetReextracts()
  {
    Gui _g = Gui.start();
    SourceEditorTab _t = open(_g, "Alpha beta _Quoted Text_ beta\ngamma...delta\n\nbeta\n", "beta");
    String _l1 = "Alpha beta _Quoted Text_ beta";
    // Words lower-cases and splits the underscored phrase, while Words with Instructions keeps
    // "_Quoted Text_" whole. A line or paragraph consisting only of "beta" is dropped, but longer
    // fragments that contain it stay.
    Object[][] _modes = {
      {"Words with Instructions", List.of("alpha", "_Quoted Text_", "gamma", "delta")},
      {"Lines", List.of(_l1, "gamma...delta")},
      {"Segments", List.of(_l1 + "\ngamma", "delta\n\nbeta")},
      {"Paragraphs", List.of(_l1 + "\ngamma...delta")},
      {"Words", List.of("alpha", "quoted", "text", "gamma", "delta")}};
    List<Object> _prev = new ArrayList<>(), _rows = new ArrayList<>();
    for(Object[] _m : _modes)
    {
      Gui.onEdt(() ->
      {
        Gui.find(_t, JComboBox.class).get(0).setSelectedItem(_m[0]);
        return null;
      });
      Gui.click(_t, "Extract");
      // Rows are rebuilt on every poll until they differ from the previous mode's rows, since
      // extraction finishes later. Consecutive modes must therefore yield different rows.
      Gui.waitFor(() ->
      {
        List<JXTable> _x = Gui.find(_t, JXTable.class);
        _rows.clear();
        for(int _r = 0; !_x.isEmpty() && _r < _x.get(0).getModel().getRowCount(); _r++) _rows.add(_x.get(0).getModel().getValueAt(_r, 0));
        return !_x.isEmpty() && !_rows.equals(_prev);
      });
      assertEquals("Fragment", Gui.onEdt(() -> Gui.find(_t, JXTable.class).get(0).getModel().getColumnName(0)));
      assertEquals(_m[1], _rows, (String) _m[0]);
      _prev.clear();
      _prev.addAll(_rows);
    }
    pick(_g, _t, 1);
    Gui.onEdt(() ->
    {
      _t.sourceArea.setText("omega");
      return null;
    });
    // After Reset, Pick draws only "omega", so Reset must re-read the edited text.
    Gui.click(_t, "Reset");
    assertEquals(List.of("omega"), pick(_g, _t, 1));
  }

  // Stream waits for the extract still running, so each fragment comes once.
  @Test
  void streamWhileExtractingDrawsEachFragmentOnce()
  {
    Gui _g = Gui.start();
    List<String> _want = new ArrayList<>();
    // Builds 17,576 distinct three-letter words, aaa to zzz.
    for(char _a='a'; _a<='z'; _a++) for(char _b='a'; _b<='z'; _b++) for(char _c='a'; _c<='z'; _c++) _want.add("" + _a + _b + _c);
    SourceEditorTab _t = open(_g, String.join(" ", _want), "");
    Gui.click(_t, "Extract");
    Gui.click(_t, "Stream");
    List<String> _s = new ArrayList<>(_g.logAfter(_STREAM));
    // Drops the closing dashed line so that only fragments are sorted and compared.
    _s.remove(_s.size() - 1);
    Collections.sort(_s);
    assertEquals(_want.size(), _s.size());
    assertEquals(_want, _s);
  }
}
