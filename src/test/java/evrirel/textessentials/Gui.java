package evrirel.textessentials;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Test driver: starts the main window on a new folder and works it as a user does, through its
 * menu, buttons and file dialogs.
 */
public class Gui
{
  public final MainGUI _gui;

  @SneakyThrows
  public Gui(File _dir)
  {
    _gui = onEdt(() -> MainGUI.create(_dir));
  }

  @SneakyThrows
  public static Gui start()
  {
    return new Gui(Files.createTempDirectory("te").toFile());
  }

  @SneakyThrows
  public static <T> T onEdt(Callable<T> _call)
  {
    List<T> _result = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> _result.add(call(_call)));
    return _result.get(0);
  }

  @SneakyThrows
  private static <T> T call(Callable<T> _call)
  {
    return _call.call();
  }

  public static <T extends Component> List<T> find(Component _root, Class<T> _type)
  {
    List<T> _found = new ArrayList<>();
    if(_type.isInstance(_root)) _found.add(_type.cast(_root));
    if(_root instanceof Container)
    {
      for(Component _c : ((Container) _root).getComponents()) _found.addAll(find(_c, _type));
    }
    if(_root instanceof javax.swing.JMenu)
    {
      for(Component _c : ((javax.swing.JMenu) _root).getMenuComponents()) _found.addAll(find(_c, _type));
    }
    return _found;
  }

  /**
   * Clicks the button or menu item with that text under the root, without waiting for a dialog
   * it opens, then lets the event queue run.
   */
  public static void click(Component _root, String _text)
  {
    AbstractButton _b = onEdt(() -> find(_root, AbstractButton.class).stream()
      .filter(_x -> _text.equals(_x.getText())).findFirst().orElseThrow());
    SwingUtilities.invokeLater(_b::doClick);
    sync();
  }

  public void menu(String _text)
  {
    click(_gui.getJMenuBar(), _text);
  }

  /**
   * Opens the tool tab through the menu and puts the text into its editor.
   */
  @SuppressWarnings("unchecked")
  public <T extends Component> T open(String _menu, String _text)
  {
    menu(_menu);
    Component _tab = tab();
    onEdt(() ->
    {
      find(_tab, RSyntaxTextArea.class).get(0).setText(_text);
      return null;
    });
    return (T) _tab;
  }

  /**
   * The tab shown in the main tabbed pane.
   */
  public Component tab()
  {
    return onEdt(() -> _gui._tabbedPane2.getSelectedComponent());
  }

  /**
   * The tab of that title in the main tabbed pane.
   */
  public Component tab(String _title)
  {
    return onEdt(() -> _gui._tabbedPane2.getComponentAt(_gui._tabbedPane2.indexOfTab(_title)));
  }

  public String title()
  {
    return onEdt(() -> _gui._tabbedPane2.getTitleAt(_gui._tabbedPane2.getSelectedIndex()));
  }

  public String log()
  {
    sync();
    return onEdt(() -> _gui._log.getText());
  }

  /**
   * The lines logged after the last line that is the header.
   */
  public List<String> logAfter(String _header)
  {
    String _log = log(), _head = _header + "\n";
    return List.of(_log.substring(_log.lastIndexOf(_head) + _head.length()).split("\n"));
  }

  /**
   * Clears the log, clicks the button under the root and returns what it logged.
   */
  public String press(Component _root, String _button)
  {
    onEdt(() ->
    {
      _gui.logClear();
      return null;
    });
    click(_root, _button);
    return log();
  }

  public static void sync()
  {
    onEdt(() -> null);
    onEdt(() -> null);
  }

  @SneakyThrows
  public static void waitFor(BooleanSupplier _done)
  {
    for(int _i=0; _i<200 && !onEdt(_done::getAsBoolean); _i++) Thread.sleep(50);
    if(!onEdt(_done::getAsBoolean)) throw new AssertionError("timed out");
  }

  /**
   * Waits for the open file dialog and approves it with the file.
   */
  public static void choose(File _file)
  {
    waitFor(() -> chooser() != null);
    onEdt(() ->
    {
      JFileChooser _j = chooser();
      _j.setSelectedFile(_file);
      _j.approveSelection();
      return null;
    });
    sync();
  }

  private static JFileChooser chooser()
  {
    for(Window _w : Window.getWindows())
    {
      List<JFileChooser> _found = find(_w, JFileChooser.class);
      if(_w.isShowing() && !_found.isEmpty()) return _found.get(0);
    }
    return null;
  }
}
