/*
 * Shows a notebook stored as a SQLite database file, whose entries table holds imported files as
 * BLOBs along with type, subtype, title, description and two timestamps. makeView points the tab
 * at a file, creates the table if needed and fills the grid. Import, Reload, Export and Launch
 * then act on that file through the _notebook field, and each opens and closes its own connection.
 * The grid rows and the _ids list share the same rowid order, which is how a selected row maps
 * back to its database row. A notebook is opened either through handleLoad with a chooser or
 * through handleLoadInternal with a fixed file in the start folder.
 */
package evrirel.textessentials.tabs;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;

public class NotebookTab extends JPanel
{
  public static NotebookTab create(MainGUI mainGUI)
  {
    return new NotebookTab(mainGUI);
  }

  /**
   * Model columns 0 to 5 hold Type, SubType, Title, Description, Created and Updated; selected()
   * indexes them by these numbers.
   */
  private final JXTable tTable;
  JPanel hPanel;

  public NotebookTab(MainGUI mainGUI)
  {
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    hPanel = new JPanel();
    hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
    hPanel.add(new JButton(new AbstractAction("Launch")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleLaunch(mainGUI);
      }
    }));
    hPanel.add(new JButton(new AbstractAction("Import")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleImport(mainGUI);
      }
    }));
    hPanel.add(new JButton(new AbstractAction("Reload")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        makeView(mainGUI, _notebook);
      }
    }));
    hPanel.add(new JButton(new AbstractAction("Export")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleExport(mainGUI);
      }
    }));
    add(hPanel);

    tTable = new JXTable();
    tTable.setModel(new DefaultTableModel(new Object[]{"Type", "SubType", "Title", "Description", "Created", "Updated"}, 0));
    // A press of any mouse button selects the row under the pointer, so the toolbar actions work
    // on the row just clicked. Below the last row, rowAtPoint returns -1, and the
    // IllegalArgumentException that setRowSelectionInterval then throws is ignored.
    tTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent _event)
      {
        Point _point = _event.getPoint();
        final int _currentRow = tTable.rowAtPoint(_point);
        try {
          tTable.setRowSelectionInterval(_currentRow, _currentRow);
        } catch(Exception ex) {
        }
      }
    });

    add(new JScrollPane(tTable));
  }

  static FileNameExtensionFilter _exts[] = new FileNameExtensionFilter[]{
    new FileNameExtensionFilter("Notebook (*.notebook)", "notebook"),
  };

  public FileNameExtensionFilter[] getExtensions()
  {
    return _exts;
  }

  /**
   * Opens the chosen file, then adds this panel as a tab named after it and selects it.
   */
  public void handleLoad(MainGUI mainGUI)
  {
    JFileChooser _j = new JFileChooser();
    _j.setCurrentDirectory(mainGUI.getLastDirFromConfig());
    File _file = (File) (getClientProperty(File.class));
    if(_file!=null)
    {
      _j.setCurrentDirectory(_file.getParentFile());
    }
    _j.setFileSelectionMode(JFileChooser.FILES_ONLY);
    for(FileNameExtensionFilter _f : getExtensions())
    {
      _j.addChoosableFileFilter(_f);
      _j.setFileFilter(_f);
    }
    int _opt = _j.showOpenDialog(this);
    if(_opt
      == JFileChooser.APPROVE_OPTION)
    {
      makeView(mainGUI, _j.getSelectedFile());

      mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());

      setName(_j.getSelectedFile().getName());
      mainGUI._tabbedPane2.addTab(getName(), this);
      mainGUI._tabbedPane2.setSelectedComponent(this);
      mainGUI._tabbedPane2.repaint();

    }
  }

  /**
   * Uses internal_notebook.db in the start folder. When there is no start folder, no file is
   * opened, but the tab is still added and selected.
   */
  public void handleLoadInternal(MainGUI mainGUI)
  {
    if(mainGUI._startdir != null)
    {
      File _file = new File(mainGUI._startdir, "internal_notebook.db");
      makeView(mainGUI, _file);
    }

    this.setName("INTERNAL_NOTEBOOK");
    mainGUI._tabbedPane2.addTab("INTERNAL_NOTEBOOK", this);
    mainGUI._tabbedPane2.repaint();
    mainGUI._tabbedPane2.setSelectedComponent(this);
  }

  /**
   * The notebook's file, which Import, Reload, Export and Launch work on.
   */
  File _notebook;
  /**
   * The rowid of each entry, in the model's row order.
   */
  final List<Long> _ids = new Vector<>();

  @SneakyThrows
  private Connection connect()
  {
    return DriverManager.getConnection("jdbc:sqlite:" + _notebook.getAbsolutePath());
  }

  /**
   * Opens the notebook at the file, creating its table when the file is new, and shows its
   * entries.
   */
  @SneakyThrows
  private void makeView(MainGUI mainGUI, File _file)
  {
    // _notebook is set first because connect() reads it.
    _notebook = _file;
    List<Long> _rowids = new Vector<>();
    List<Object[]> _rows = new Vector<>();
    // Rows are copied into plain lists while the connection is open, so the statement and
    // connection close before the grid is touched.
    try(Connection _db = connect(); Statement _st = _db.createStatement())
    {
      _st.execute("CREATE TABLE IF NOT EXISTS entries (type TEXT, subtype TEXT, title TEXT, description TEXT, created TEXT, updated TEXT, content BLOB)");
      // ORDER BY rowid fixes the order that _rowids and the grid rows share.
      ResultSet _rs = _st.executeQuery("SELECT rowid, type, subtype, title, description, created, updated FROM entries ORDER BY rowid");
      while(_rs.next())
      {
        _rowids.add(_rs.getLong(1));
        _rows.add(new Object[]{_rs.getString(2), _rs.getString(3), _rs.getString(4), _rs.getString(5), _rs.getString(6), _rs.getString(7)});
      }
    }
    // The model rows and _ids are replaced together in one step on the event thread, keeping list
    // positions and row numbers aligned.
    SwingUtilities.invokeLater(() -> {
      DefaultTableModel _dtm = (DefaultTableModel) tTable.getModel();
      _dtm.setRowCount(0);
      _ids.clear();
      _ids.addAll(_rowids);
      for(Object[] _row : _rows) _dtm.addRow(_row);
    });
  }

  /**
   * Adds the chosen file as an entry, typed by the view that shows its extension.
   */
  @SneakyThrows
  private void handleImport(MainGUI mainGUI)
  {
    JFileChooser _j = new JFileChooser();
    // The chooser starts in the notebook's folder, and the chosen file's folder is saved to config
    // as the last directory.
    _j.setCurrentDirectory(_notebook.getParentFile());
    if(_j.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
    File _file = _j.getSelectedFile();
    mainGUI.setLastDirToConfig(_file.getParentFile());
    // The type is "image" when the lowercased extension is one ImageIO can read, the extension
    // itself for html, xhtml or pdf, and "text" otherwise. For example, notes.md becomes type text
    // with subtype md.
    String _ext = FilenameUtils.getExtension(_file.getName()).toLowerCase();
    String _type = Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(_ext) ? "image"
      : Arrays.asList("html", "xhtml", "pdf").contains(_ext) ? _ext : "text";
    // With nanos dropped, LocalDateTime.toString gives the ISO form to the second, leaving out the
    // seconds field when it is zero.
    String _now = LocalDateTime.now().withNano(0).toString();
    try(Connection _db = connect(); PreparedStatement _ps = _db.prepareStatement("INSERT INTO entries (type, subtype, title, description, created, updated, content) VALUES (?, ?, ?, ?, ?, ?, ?)"))
    {
      _ps.setString(1, _type);
      _ps.setString(2, _ext);
      _ps.setString(3, _file.getName());
      // The description column holds the source file's absolute path.
      _ps.setString(4, _file.getAbsolutePath());
      _ps.setString(5, _now);
      _ps.setString(6, _now);
      // The whole file is read into memory and stored as the content BLOB.
      _ps.setBytes(7, Files.readAllBytes(_file.toPath()));
      _ps.executeUpdate();
    }
    // Reloading the grid picks up the new rowid and keeps _ids aligned with the rows.
    makeView(mainGUI, _notebook);
  }

  /**
   * The content of the selected entry.
   */
  @SneakyThrows
  private byte[] selectedContent()
  {
    try(Connection _db = connect(); PreparedStatement _ps = _db.prepareStatement("SELECT content FROM entries WHERE rowid = ?"))
    {
      // The view row is converted to a model row before indexing _ids, since JXTable can sort or
      // filter the view.
      _ps.setLong(1, _ids.get(tTable.convertRowIndexToModel(tTable.getSelectedRow())));
      ResultSet _rs = _ps.executeQuery();
      _rs.next();
      return _rs.getBytes(1);
    }
  }

  /**
   * Reads one column of the selected row from the model: 0 is type, 1 subtype, 2 title.
   */
  private String selected(int _column)
  {
    return tTable.getModel().getValueAt(tTable.convertRowIndexToModel(tTable.getSelectedRow()), _column).toString();
  }

  @SneakyThrows
  private void handleExport(MainGUI mainGUI)
  {
    JFileChooser _j = new JFileChooser();
    // Proposes the entry's title as the file name in the last configured folder; the stored bytes
    // are written out unchanged.
    _j.setSelectedFile(new File(mainGUI.getLastDirFromConfig(), selected(2)));
    if(_j.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
    mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
    Files.write(_j.getSelectedFile().toPath(), selectedContent());
  }

  /**
   * Opens the selected entry in a new tab of the view for its type, from a temporary file.
   */
  @SneakyThrows
  private void handleLaunch(MainGUI mainGUI)
  {
    // The temp file takes the subtype as its extension, so subtype pdf gives a name ending in
    // .pdf, and it is deleted when the JVM exits.
    File _tmp = File.createTempFile("notebook", "." + selected(1));
    _tmp.deleteOnExit();
    Files.write(_tmp.toPath(), selectedContent());
    JComponent _view;
    // Dispatches on the type column; any other value, including text, goes to the text view.
    switch(selected(0))
    {
      case "html": ViewHtmlTab _html = ViewHtmlTab.create(mainGUI); _html.makeView(mainGUI, _tmp); _view = _html; break;
      case "xhtml": ViewXHtmlTab _xhtml = ViewXHtmlTab.create(mainGUI); _xhtml.makeView(mainGUI, _tmp); _view = _xhtml; break;
      case "pdf": ViewPdfTab _pdf = ViewPdfTab.create(mainGUI); _pdf.makeView(mainGUI, _tmp); _view = _pdf; break;
      case "image": ViewImageTab _image = ViewImageTab.create(mainGUI); _image.makeView(mainGUI, _tmp); _view = _image; break;
      default: ViewTextTab _text = ViewTextTab.create(mainGUI); _text.makeView(mainGUI, _tmp); _view = _text; break;
    }
    // The new tab is named after the entry's title and is added without being selected.
    _view.setName(selected(2));
    mainGUI._tabbedPane2.addTab(_view.getName(), _view);
    mainGUI._tabbedPane2.repaint();
  }
}
