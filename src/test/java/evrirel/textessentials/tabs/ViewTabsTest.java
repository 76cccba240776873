/*
 * Opens files through the viewer menus and checks what each viewer tab shows: UTF-8 text, HTML
 * body text, the XHTML layout font and parse-error page, a PDF page count, and image zoom and
 * overlay drawing. `open` writes the file into the start directory when text is given, chooses it
 * in the file chooser, and waits for a tab with the file's name. All tests share one static Gui
 * and its start directory.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.AWTFSFont;

import evrirel.textessentials.Gui;
import lombok.SneakyThrows;

class ViewTabsTest
{
  static final Gui _g = Gui.start();

  @SneakyThrows
  @SuppressWarnings("unchecked")
  static <T extends Component> T open(String _menu, String _name, String _text)
  {
    File _f = new File(_g._gui._startdir, _name);
    // A null text means the file is already there, as in the image test, which writes a PNG
    // itself.
    if(_text != null) Files.writeString(_f.toPath(), _text);
    _g.menu(_menu);
    Gui.choose(_f);
    // The tab appears later, so this waits on its title before the unchecked cast. The cast fails
    // if the tab is of another type.
    Gui.waitFor(() -> _g._gui._tabbedPane2.indexOfTab(_name) >= 0);
    return (T) _g.tab(_name);
  }

  @Test
  void textShowsUtf8()
  {
    ViewTextTab _t = open("View Text", "a.txt", "h\u00e9llo\nworld");
    Gui.waitFor(() -> _t.tArea.getText().equals("h\u00e9llo\nworld"));
  }

  @Test
  void htmlShowsBody()
  {
    JEditorPane _e = Gui.find(open("View HTML", "a.html", "<html><body><h1>Hi</h1><p>Body text</p></body></html>"), JEditorPane.class).get(0);
    Gui.waitFor(() -> text(_e).contains("Body text"));
  }

  @SneakyThrows
  static String text(JEditorPane _e)
  {
    // Reads the document's plain text, not its markup.
    return _e.getDocument().getText(0, _e.getDocument().getLength());
  }

  @Test
  void xhtmlLaysOutWithHelperFont()
  {
    XHTMLPanel _p = Gui.find(open("View XHTML", "a.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml' style='font-family:monospace'><body><b>Body text</b></body></html>"), XHTMLPanel.class).get(0);
    Font _f = Gui.onEdt(() ->
    {
      assertEquals("Body text", _p.getDocument().getElementsByTagName("body").item(0).getTextContent());
      _p.setSize(300, 200);
      // Laying out against a 1x1 image's graphics builds the root box and its style without
      // showing the panel.
      _p.doDocumentLayout(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
      return ((AWTFSFont) _p.getRootBox().getStyle().getFSFont(_p.getLayoutContext())).getAWTFont();
    });
    // The root style's font must resolve to the monospace family named in the html style
    // attribute.
    assertEquals(Font.MONOSPACED, _f.getFamily());
  }

  // The parser's message names the element, so the error page must take its letter as it is.
  @Test
  void xhtmlShowsParseError()
  {
    XHTMLPanel _p = Gui.find(open("View XHTML", "b.xhtml", "<html><\u00e9></html>"), XHTMLPanel.class).get(0);
    assertTrue(Gui.onEdt(() -> _p.getDocument().getElementsByTagName("pre").item(0).getTextContent()).contains("\"\u00e9\""));
  }

  @Test
  void pdfShowsPageCount()
  {
    // Builds a minimal PDF by hand: a catalog, a page tree with two kids, and two pages. Each xref
    // entry records where its object starts, taken from `_o`'s length before appending; this
    // matches byte offsets because every character is ASCII.
    String _p = "<</Type/Page/Parent 2 0 R/MediaBox[0 0 99 99]>>", _o = "%PDF-1.4\n", _x = "xref\n0 5\n0000000000 65535 f \n";
    String[] _objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>", _p, _p};
    for(int _i=0; _i<4; _i++)
    {
      // The first entry is offset 9, the length of "%PDF-1.4\n".
      _x += String.format("%010d 00000 n \n", _o.length());
      _o += (_i + 1) + " 0 obj" + _objs[_i] + "endobj\n";
    }
    // The startxref value is the xref table's offset, which equals the length of the header plus
    // all objects.
    ViewPdfTab _t = open("View PDF", "a.pdf", _o + _x + "trailer<</Size 5/Root 1 0 R>>\nstartxref\n" + _o.length() + "\n%%EOF\n");
    Gui.waitFor(() -> Gui.find(_t, JLabel.class).stream().anyMatch(_l -> "of 2".equals(_l.getText())));
  }

  @Test
  @SneakyThrows
  void imageZoomsAndDrawsOverlaysOnACopy()
  {
    BufferedImage _w = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
    // A BufferedImage's graphics paint in white by default, and the last check in the overlay loop
    // relies on this all-white base.
    _w.getGraphics().fillRect(0, 0, 200, 150);
    ImageIO.write(_w, "png", new File(_g._gui._startdir, "a.png"));
    ViewImageTab _t = open("View Image", "a.png", null);
    Gui.waitFor(() -> _t.iScale == 100 && _t.iIcon.getIconWidth() == 200 && _t.iIcon.getIconHeight() == 150);
    // From 100%, In widens the icon to 220, Out narrows it to 181, and 1:1 restores 200.
    String[][] _zoom = {{"In", "220"}, {"1:1", "200"}, {"Out", "181"}, {"1:1", "200"}};
    for(String[] _z : _zoom)
    {
      Gui.click(_t, _z[0]);
      assertEquals(Integer.parseInt(_z[1]), Gui.onEdt(() -> _t.iIcon.getIconWidth()), _z[0]);
    }
    Gui.onEdt(() ->
    {
      // Preset colours let the pixel counts below find grid drawing in red and label drawing in
      // blue.
      _t._gridColor = Color.RED;
      _t._labelColor = Color.BLUE;
      return null;
    });
    // Cancelling a colour dialog keeps the colour.
    for(String _b : new String[]{"GCol", "LCol"})
    {
      Gui.click(_t, _b);
      Gui.waitFor(() -> dialog() != null);
      Gui.click(dialog(), "Cancel");
    }
    // Nothing is drawn at spacing 0, nor with more minor divisions than pixels in a major cell.
    Object[][] _cases = {{"Grid", 50, 50, 0}, {"Major/Minor Square", 100, 4, 0}, {"Isometric", 50, 50, 0}, {"Grid", 0, 50, 0}, {"Grid", 50, 50, 1}, {"Major/Minor Square", 10, 20, 0}};
    for(Object[] _c : _cases)
    {
      Gui.onEdt(() ->
      {
        _t._ovrl_combo.setSelectedItem(_c[0]);
        _t._xnum.setValue(_c[1]);
        _t._ynum.setValue(_c[2]);
        // The label combo is found by its second item "A.n". Index 1 turns labels on and index 0
        // turns them off.
        Gui.find(_t, JComboBox.class).stream().filter(_b -> "A.n".equals(_b.getItemAt(1))).findFirst().get().setSelectedIndex((int) _c[3]);
        return null;
      });
      Gui.click(_t, "Refresh");
      // Copies the displayed icon into a fresh 200x150 image so its pixels can be counted.
      BufferedImage _s = Gui.onEdt(() ->
      {
        BufferedImage _b = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        _b.getGraphics().drawImage(_t.iIcon.getImage(), 0, 0, null);
        return _b;
      });
      // Red must appear exactly when x spacing is at least y spacing. For example, Grid 50/50
      // draws, while Grid 0/50 and Major/Minor 10/20 draw nothing.
      assertEquals((int) _c[1] >= (int) _c[2], count(_s, Color.RED, 0, 0, 200, 150) > 0, _c[0] + " " + _c[1]);
      // Blue is looked for in two small boxes near the top-left of the first two 50-pixel cells,
      // and must appear in both only when labels are on.
      assertEquals(_c[3].equals(1), count(_s, Color.BLUE, 2, 2, 20, 13) > 0 && count(_s, Color.BLUE, 52, 2, 70, 13) > 0);
      // The base image must stay all white, so overlays are drawn only on the displayed copy.
      assertEquals(200 * 150, count(_t.iImage, Color.WHITE, 0, 0, 200, 150));
    }
  }

  static Window dialog()
  {
    // Returns the first showing JDialog, or null while none is open.
    return Arrays.stream(Window.getWindows()).filter(_w -> _w instanceof JDialog && _w.isShowing()).findFirst().orElse(null);
  }

  static int count(BufferedImage _b, Color _c, int _x0, int _y0, int _x1, int _y1)
  {
    int _n = 0;
    // Start is inclusive and end exclusive on both axes. Full ARGB values are compared, so alpha
    // must match too.
    for(int _x=_x0; _x<_x1; _x++) for(int _y=_y0; _y<_y1; _y++) if(_b.getRGB(_x, _y) == _c.getRGB()) _n++;
    return _n;
  }
}
