/*
 * Runs the Internal Notebook tab end to end against a notebook database kept in a temporary
 * directory. It imports files, reloads rows from the store, exports bytes, launches viewer tabs,
 * reopens the store from a second Gui, and opens a separate notebook file built with SQLite JDBC.
 * The static helpers `rows`, `cell` and `pick` wait for a row count, read model cells, and select
 * a row before clicking a button. `pick` finds that button through the enclosing NotebookTab.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDateTime;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lombok.SneakyThrows;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class NotebookTabTest
{
  static JXTable rows(Gui _g, int _n)
  {
    JXTable _t = Gui.find(_g.tab(), JXTable.class).get(0);
    // Blocks until the model holds exactly n rows, since import and reload may fill it later. The
    // table is returned so callers can read its cells.
    Gui.waitFor(() -> _t.getModel().getRowCount() == _n);
    return _t;
  }

  static Object cell(JXTable _t, int _r, int _c)
  {
    return Gui.onEdt(() -> _t.getModel().getValueAt(_r, _c));
  }

  static void pick(JXTable _t, int _r, String _button)
  {
    Gui.onEdt(() ->
    {
      // The row is selected before the click, because Export and Launch act on the selected row.
      _t.setRowSelectionInterval(_r, _r);
      return null;
    });
    Gui.click(SwingUtilities.getAncestorOfClass(NotebookTab.class, _t), _button);
  }

  @Test
  @SneakyThrows
  void importReloadExportLaunchRestartOpen()
  {
    File _dir = Files.createTempDirectory("nb").toFile(), _in = Files.createTempDirectory("in").toFile();
    File _txt = new File(_in, "a.txt"), _png = new File(_in, "b.png"), _out = new File(_in, "out.png");
    Files.writeString(_txt.toPath(), "hello notebook");
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", _png);
    Gui _g = new Gui(_dir);
    _g.menu("Internal Notebook");
    assertEquals("INTERNAL_NOTEBOOK", _g.title());
    assertTrue(new File(_dir, "internal_notebook.db").isFile());
    rows(_g, 0);
    for(File _f : new File[]{_txt, _png})
    {
      Gui.click(_g.tab(), "Import");
      Gui.choose(_f);
    }
    JXTable _t = rows(_g, 2);
    Gui.onEdt(() ->
    {
      ((DefaultTableModel) _t.getModel()).setRowCount(0);
      return null;
    });
    Gui.click(_g.tab(), "Reload");
    rows(_g, 2);
    // Columns 0 to 3 hold type, subtype, title and source path. Columns 4 and 5 must parse as
    // LocalDateTime, which throws on malformed text.
    String[][] _want = {{"text", "txt", "a.txt", _txt.getAbsolutePath()}, {"image", "png", "b.png", _png.getAbsolutePath()}};
    for(int _r=0; _r<2; _r++)
    {
      for(int _c=0; _c<4; _c++) assertEquals(_want[_r][_c], cell(_t, _r, _c));
      LocalDateTime.parse((String) cell(_t, _r, 4));
      LocalDateTime.parse((String) cell(_t, _r, 5));
    }
    pick(_t, 1, "Export");
    Gui.choose(_out);
    // The exported file must equal the imported image byte for byte.
    assertArrayEquals(Files.readAllBytes(_png.toPath()), Files.readAllBytes(_out.toPath()));
    pick(_t, 0, "Launch");
    pick(_t, 1, "Launch");
    ViewTextTab _text = (ViewTextTab) _g.tab("a.txt");
    Gui.waitFor(() -> "hello notebook".equals(_text.tArea.getText()));
    ViewImageTab _image = (ViewImageTab) _g.tab("b.png");
    // A width of 3 matches the 3x2 image written above, so the launched tab shows that very file.
    Gui.waitFor(() -> _image.iImage != null && _image.iImage.getWidth() == 3);

    // A second Gui on the same directory sees the rows again, so imports persist in the database
    // file.
    Gui _h = new Gui(_dir);
    _h.menu("Internal Notebook");
    assertEquals("b.png", cell(rows(_h, 2), 1, 2));
    File _nb = new File(_in, "o.notebook");
    try(Connection _c = DriverManager.getConnection("jdbc:sqlite:" + _nb))
    {
      // Columns follow the order the notebook reads. The content is a one-byte blob.
      _c.createStatement().execute("CREATE TABLE entries (type, subtype, title, description, created, updated, content)");
      _c.createStatement().execute("INSERT INTO entries VALUES ('text', 'txt', 'other', 'd', 'c', 'u', x'41')");
    }
    _h.menu("Open Notebook");
    Gui.choose(_nb);
    assertEquals("o.notebook", _h.title());
    // The opened file has a single row, and its title column must read "other".
    assertEquals("other", cell(rows(_h, 1), 0, 2));
  }
}
