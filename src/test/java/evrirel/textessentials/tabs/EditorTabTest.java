/*
 * Loads a UTF-8 file into the Editor tab through the file chooser and checks the text and the tab
 * title. It then appends non-ASCII text, saves to a new file and reads that file back as UTF-8.
 * Finally it checks that the font-size buttons change the size in steps of two.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;
import lombok.SneakyThrows;

class EditorTabTest
{
  @Test
  @SneakyThrows
  void loadSaveUtf8AndFontSize()
  {
    Gui _g = Gui.start();
    _g.menu("Editor");
    EditorTab _t = (EditorTab) _g.tab();
    File _f = new File(_g._gui._startdir, "notes.txt");
    // Non-ASCII characters make any wrong charset in load or save visible as changed text.
    String _s = "Gr\u00fc\u00dfe \u00d7";
    Files.writeString(_f.toPath(), _s, StandardCharsets.UTF_8);
    Gui.click(_t, "Load");
    Gui.choose(_f);
    assertEquals(_s, Gui.onEdt(() -> _t.sourceArea.getText()));
    assertEquals("notes.txt", _g.title());
    Gui.onEdt(() ->
    {
      _t.sourceArea.append(" \u20ac ok");
      return null;
    });
    File _out = new File(_g._gui._startdir, "out.txt");
    Gui.click(_t, "Save");
    Gui.choose(_out);
    assertEquals(_s + " \u20ac ok", Files.readString(_out.toPath(), StandardCharsets.UTF_8));
    int _size = Gui.onEdt(() -> _t.sourceArea.getFont().getSize());
    Gui.click(_t, "A\u2191");
    // One step up then two steps down leave the font two points below where it started.
    assertEquals(_size + 2, Gui.onEdt(() -> _t.sourceArea.getFont().getSize()));
    Gui.click(_t, "A\u2193");
    Gui.click(_t, "A\u2193");
    assertEquals(_size - 2, Gui.onEdt(() -> _t.sourceArea.getFont().getSize()));
  }
}
