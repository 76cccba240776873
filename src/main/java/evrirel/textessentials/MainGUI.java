/*
 * Builds the program's main window and the services its tabs share. The constructor reads
 * config.properties from the start folder if it exists. It then puts the tool tabs above a second
 * tabbed pane that holds the log and the stop-words editor, adds a progress bar below, attaches
 * the menu and packs. Each Tools item makes a new tab and selects it through addTab, while the
 * View and Notebook items make a tab and pass it the window through handleLoad. The last chosen
 * folder lives in the same properties, which setLastDirToConfig writes back in full.
 */
package evrirel.textessentials;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.jidesoft.swing.JideTabbedPane;
import lombok.SneakyThrows;

import evrirel.textessentials.tabs.ConfluxEditorTab;
import evrirel.textessentials.tabs.DiceTab;
import evrirel.textessentials.tabs.EditorTab;
import evrirel.textessentials.tabs.NotebookTab;
import evrirel.textessentials.tabs.RangedTableEditorTab;
import evrirel.textessentials.tabs.SourceEditorTab;
import evrirel.textessentials.tabs.StructorEditorTab;
import evrirel.textessentials.tabs.ViewHtmlTab;
import evrirel.textessentials.tabs.ViewImageTab;
import evrirel.textessentials.tabs.ViewPdfTab;
import evrirel.textessentials.tabs.ViewTextTab;
import evrirel.textessentials.tabs.ViewXHtmlTab;
import evrirel.textessentials.util.ArcRand;

/**
 * The main window: a menu that opens the tabs, the tabbed pane that shows them, and below it the
 * log and the stop-words editor, with a progress bar at the bottom.
 */
public class MainGUI extends JFrame
{
  /**
   * Height of the toolbar widgets.
   */
  public static int _BHEIGHT = 26;
  /**
   * Margin and width of the quick-dice buttons, wide enough for "2d8+2".
   */
  public static Insets _INSET = new Insets(2, 2, 2, 2);
  public static int _D_WIDTH = 60;

  /**
   * The program's own folder, which holds the settings and the internal notebook.
   */
  public File _startdir;
  /**
   * Holds the tool tabs; it is public so the test driver can read the selected tab, its title and
   * the tab count.
   */
  public final JideTabbedPane _tabbedPane2;

  /**
   * Package-private so the test driver in the same package can read the logged text.
   */
  final JTextArea _log;
  private final JProgressBar _progress;
  /**
   * One generator for the whole window, keyed once here and shared through getArcRand.
   */
  private final ArcRand _rng = ArcRand.create();
  private final EditorTab _stopWords;
  private final Properties _config = new Properties();
  private final File _configFile;

  public static MainGUI create(File _startdir)
  {
    return new MainGUI(_startdir);
  }

  /**
   * An IOException while reading the settings leaves the constructor unchecked, so no window is
   * made.
   */
  @SneakyThrows
  public MainGUI(File _dir)
  {
    super("Text Essentials");
    _startdir = _dir;
    // Creates the folder and any missing parents before the settings file inside it is used.
    _startdir.mkdirs();
    _configFile = new File(_startdir, "config.properties");
    // On a first run there is no file, so getLastDirFromConfig falls back to the home folder.
    if(_configFile.exists())
    {
      try(FileReader _in = new FileReader(_configFile))
      {
        _config.load(_in);
      }
    }

    _tabbedPane2 = new JideTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    _log = new JTextArea(10, 80);
    _log.setEditable(false);
    _stopWords = EditorTab.create(this, false);
    JTabbedPane _bottom = new JTabbedPane();
    _bottom.addTab("Log", new JScrollPane(_log));
    _bottom.addTab("Stop Words", _stopWords);
    JSplitPane _split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _tabbedPane2, _bottom);
    // The tabs take 70% of any extra height and the bottom pane takes 30%.
    _split.setResizeWeight(0.7);
    // pack sizes the frame from these preferred sizes, plus the divider, the progress bar and the
    // menu bar.
    _tabbedPane2.setPreferredSize(new Dimension(1200, 620));
    _bottom.setPreferredSize(new Dimension(1200, 220));
    _progress = new JProgressBar(0, 100);
    _progress.setStringPainted(true);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_split, BorderLayout.CENTER);
    getContentPane().add(_progress, BorderLayout.SOUTH);
    setJMenuBar(createMenu());
    pack();
  }

  private JMenuBar createMenu()
  {
    JMenuBar _bar = new JMenuBar();
    JMenu _file = new JMenu("File");
    JMenu _tools = new JMenu("Tools");
    JMenu _view = new JMenu("View");
    JMenu _notebook = new JMenu("Notebook");
    // Each click makes a fresh tab, so clicking twice gives two tabs with the same title.
    item(_tools, "Editor", () -> addTab("Editor", EditorTab.create(this, true)));
    item(_tools, "Essentials", () -> addTab("Essentials", SourceEditorTab.create(this, true)));
    item(_tools, "Word Confluxer", () -> addTab("Word Confluxer", ConfluxEditorTab.create(this)));
    item(_tools, "Word Structor", () -> addTab("Word Structor", StructorEditorTab.create(this)));
    item(_tools, "Ranged Table", () -> addTab("Ranged Table", RangedTableEditorTab.create(this)));
    item(_tools, "Dice", () -> addTab("Dice", DiceTab.create(this)));
    item(_view, "View Text", () -> ViewTextTab.create(this).handleLoad(this));
    item(_view, "View HTML", () -> ViewHtmlTab.create(this).handleLoad(this));
    item(_view, "View XHTML", () -> ViewXHtmlTab.create(this).handleLoad(this));
    item(_view, "View PDF", () -> ViewPdfTab.create(this).handleLoad(this));
    item(_view, "View Image", () -> ViewImageTab.create(this).handleLoad(this));
    item(_notebook, "Open Notebook", () -> NotebookTab.create(this).handleLoad(this));
    item(_notebook, "Internal Notebook", () -> NotebookTab.create(this).handleLoadInternal(this));
    // Posting WINDOW_CLOSING makes Exit act like the close button, following the frame's default
    // close operation.
    item(_file, "Exit", () -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
    _bar.add(_file);
    _bar.add(_tools);
    _bar.add(_view);
    _bar.add(_notebook);
    return _bar;
  }

  private static void item(JMenu _menu, String _text, Runnable _action)
  {
    JMenuItem _item = new JMenuItem(_text);
    _item.addActionListener(_ev -> _action.run());
    _menu.add(_item);
  }

  private void addTab(String _title, Component _tab)
  {
    _tabbedPane2.addTab(_title, _tab);
    // Selecting the new tab shows it at once; the test driver reads the selected tab right after a
    // menu click.
    _tabbedPane2.setSelectedComponent(_tab);
  }

  public void logTo(String _line)
  {
    // Runs on the caller's thread, whereas setProgress hands its update to the event thread.
    _log.append(_line + "\n");
  }

  public void logClear()
  {
    _log.setText("");
  }

  /**
   * 0 to 100; callable from any thread.
   */
  public void setProgress(int _percent)
  {
    // The update is queued on the event thread, and the bar's model clamps values outside 0 to
    // 100.
    SwingUtilities.invokeLater(() -> _progress.setValue(_percent));
  }

  public ArcRand getArcRand()
  {
    return _rng;
  }

  public EditorTab getStopWordsArea()
  {
    return _stopWords;
  }

  /**
   * The folder of the last chosen file, the user's home until one is chosen.
   */
  public File getLastDirFromConfig()
  {
    // With no stored value, user.home is returned; stored values are absolute paths.
    return new File(_config.getProperty("lastdir", System.getProperty("user.home")));
  }

  @SneakyThrows
  public void setLastDirToConfig(File _dir)
  {
    _config.setProperty("lastdir", _dir.getAbsolutePath());
    // Each call rewrites the whole file with every property, and a write failure is thrown
    // unchecked.
    try(FileWriter _out = new FileWriter(_configFile))
    {
      _config.store(_out, "Text Essentials");
    }
  }

  /**
   * The first argument is the program's folder, else ~/.textessentials.
   */
  public static void main(String[] _args)
  {
    // For example, the argument /tmp/te makes that folder the start folder; with no argument it is
    // .textessentials under the home folder.
    File _dir = _args.length > 0 ? new File(_args[0]) : new File(System.getProperty("user.home"), ".textessentials");
    // The Swing components are built and shown on the event thread.
    SwingUtilities.invokeLater(() ->
    {
      MainGUI _gui = create(_dir);
      // Only main sets EXIT_ON_CLOSE; a window made through create alone keeps JFrame's default of
      // hiding on close.
      _gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      _gui.setVisible(true);
    });
  }
}
