/*
 * Drives a fresh main window through the test driver. Each Tools menu item is clicked in turn, and
 * the test checks that the selected tab has the expected class and title. It then checks that
 * exactly six tabs exist and that the start folder was created.
 */
package evrirel.textessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evrirel.textessentials.tabs.ConfluxEditorTab;
import evrirel.textessentials.tabs.DiceTab;
import evrirel.textessentials.tabs.EditorTab;
import evrirel.textessentials.tabs.RangedTableEditorTab;
import evrirel.textessentials.tabs.SourceEditorTab;
import evrirel.textessentials.tabs.StructorEditorTab;

class MainGUITest
{
  @Test
  void menuOpensEachToolTab()
  {
    Gui _g = Gui.start();
    Object[][] _items = {
      {"Editor", EditorTab.class}, {"Essentials", SourceEditorTab.class},
      {"Word Confluxer", ConfluxEditorTab.class}, {"Word Structor", StructorEditorTab.class},
      {"Ranged Table", RangedTableEditorTab.class}, {"Dice", DiceTab.class}};
    for(Object[] _item : _items)
    {
      _g.menu((String) _item[0]);
      assertEquals(_item[1], _g.tab().getClass());
      assertEquals(_item[0], _g.title());
    }
    // The constructor adds no tool tabs, so the six clicks give exactly six.
    assertEquals(6, Gui.onEdt(() -> _g._gui._tabbedPane2.getTabCount()));
    assertTrue(_g._gui._startdir.isDirectory());
  }
}
