/*
 * Provides a panel whose tabbed pane starts with a text-editing tab and shows font-size, Load and
 * Save buttons beside the tab headers. Load and Save remember the chosen file per tab as a client
 * property keyed by File.class on that tab's component, and open the next chooser in that file's
 * folder. Without a remembered file they fall back to the last folder stored in the main window's
 * config. For tab 0 they read or write the editor text as UTF-8; for other tabs they call
 * handleLoadTab or handleSaveTab, which do nothing here and are meant for subclasses.
 */
package evrirel.textessentials.tabs;

import com.google.common.io.Files;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.jdesktop.swingx.JXPanel;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.Helper;

public class EditorTab extends JPanel
{
  public static EditorTab create(MainGUI mainGUI, boolean tabUpdate)
  {
    return new EditorTab(mainGUI, tabUpdate);
  }

  /**
   * Button row set as the tab pane's trailing component; subclasses append their own controls to
   * it.
   */
  protected final JPanel hPanel;
  protected final RSyntaxTextArea sourceArea;
  /**
   * Index 0 is the Editor tab added here; Load and Save branch on the selected index.
   */
  final JideTabbedPane tPane1;
  /**
   * When true, a successful editor load or save adds this panel to the main window's second tab
   * pane under the file's name and selects it.
   */
  boolean tabUpdate;

  public EditorTab(MainGUI mainGUI, boolean tabUpdate)
  {
    this.tabUpdate = tabUpdate;
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    tPane1 = new JideTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tPane1.setTabShape(JideTabbedPane.SHAPE_ROUNDED_VSNET);

    sourceArea = new RSyntaxTextArea(40,58);
    sourceArea.setEditable(true);
    sourceArea.setFont(Helper.createEditFont());
    sourceArea.setAutoIndentEnabled(true);

    tPane1.addTab("Editor", new RTextScrollPane(sourceArea));
    add(tPane1);

    hPanel = new JXPanel();
    hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
    hPanel.add(new JideButton(new AbstractAction("A\u2191")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleIncreaseFontSize();
      }
    }));
    hPanel.add(new JideButton(new AbstractAction("A\u2193")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleDecreaseFontSize();
      }
    }));
    hPanel.add(new JButton(new AbstractAction("Load")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleLoad(mainGUI);
      }
    }));

    hPanel.add(new JButton(new AbstractAction("Save")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleSave(mainGUI);
      }
    }));
    tPane1.setTabTrailingComponent(hPanel);
  }

  public void handleIncreaseFontSize()
  {
    int _size = sourceArea.getFont().getSize();
    // deriveFont(float) keeps the style and sets the point size, so each click adds 2 points: 14
    // becomes 16.
    sourceArea.setFont(sourceArea.getFont().deriveFont(2.0f + _size));
  }

  public void handleDecreaseFontSize()
  {
    int _size = sourceArea.getFont().getSize();
    // Takes 2 points per click the same way: 14 becomes 12.
    sourceArea.setFont(sourceArea.getFont().deriveFont( _size - 2.0f));
  }

  /**
   * The same filters apply to every tab index unless a subclass overrides getExtensions.
   */
  static FileNameExtensionFilter _exts[] = new FileNameExtensionFilter[]{
    new FileNameExtensionFilter("Text/Markdown Files (*.txt, *.md, *.markdown)", "txt", "md", "markdown"),
  };

  public FileNameExtensionFilter[] getExtensions(int _index)
  {
    return _exts;
  }

  @SneakyThrows
  public void handleLoad(MainGUI mainGUI)
  {
    JFileChooser _j = new JFileChooser();
    _j.setCurrentDirectory(mainGUI.getLastDirFromConfig());
    // The selected tab's remembered file, if any, overrides the configured folder.
    File _file = (File) (((JComponent)tPane1.getComponentAt(tPane1.getSelectedIndex())).getClientProperty(File.class));
    if(_file!=null)
    {
      _j.setCurrentDirectory(_file.getParentFile());
    }
    _j.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Each filter is added and made current, so the last one in the array ends up selected.
    for(FileNameExtensionFilter _f : getExtensions(tPane1.getSelectedIndex()))
    {
      _j.addChoosableFileFilter(_f);
      _j.setFileFilter(_f);
    }
    int _opt = _j.showOpenDialog(this);
    if(_opt
      == JFileChooser.APPROVE_OPTION)
    {
      ((JComponent)tPane1.getComponentAt(tPane1.getSelectedIndex())).putClientProperty(File.class, _j.getSelectedFile());

      // The chosen file is recorded on the tab and its folder is saved to config before the
      // content is read.
      mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
      if(tPane1.getSelectedIndex()==0)
      {
        sourceArea.setText(IOUtils.toString(_j.getSelectedFile().toURL(), StandardCharsets.UTF_8));

        setName(_j.getSelectedFile().getName());
        if(tabUpdate)
        {
          mainGUI._tabbedPane2.addTab(getName(), this);
          mainGUI._tabbedPane2.setSelectedComponent(this);
        }
      }
      else
      {
        handleLoadTab(mainGUI, _j.getSelectedFile(), tPane1.getSelectedIndex());
      }
    }
    else
    {
      // Cancelling renames this panel to "unnamed *", even if it already had a file name.
      this.setName("unnamed *");
    }

  }

  /**
   * Called for tabs other than Editor, after the chosen file has already been recorded on that
   * tab.
   */
  public void handleLoadTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex)
  {
    // override
  }

  /**
   * Unlike Load, the remembered file is preselected, so confirming the dialog writes back to it.
   */
  @SneakyThrows
  private void handleSave(MainGUI mainGUI)
  {
    JFileChooser _j = new JFileChooser();
    _j.setCurrentDirectory(mainGUI.getLastDirFromConfig());
    File _file = (File) (((JComponent)tPane1.getComponentAt(tPane1.getSelectedIndex())).getClientProperty(File.class));

    if(_file!=null)
    {
      _j.setCurrentDirectory(_file.getParentFile());
      _j.setSelectedFile(_file);
    }

    _j.setFileSelectionMode(JFileChooser.FILES_ONLY);
    for(FileNameExtensionFilter _ff : getExtensions(tPane1.getSelectedIndex()))
    {
      _j.addChoosableFileFilter(_ff);
    }

    int _opt = _j.showSaveDialog(this);
    if(_opt == JFileChooser.APPROVE_OPTION)
    {
      ((JComponent)tPane1.getComponentAt(tPane1.getSelectedIndex())).putClientProperty(File.class, _j.getSelectedFile());
      mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
      if(tPane1.getSelectedIndex()==0)
      {
        // Guava's Files.write replaces the file's contents with the editor text encoded as UTF-8.
        Files.write(sourceArea.getText(), _j.getSelectedFile(), StandardCharsets.UTF_8);
        setName(_j.getSelectedFile().getName());
        if(tabUpdate) {
          mainGUI._tabbedPane2.addTab(getName(), this);
          mainGUI._tabbedPane2.setSelectedComponent(this);
        }
      }
      else
      {
        handleSaveTab(mainGUI, _j.getSelectedFile(), tPane1.getSelectedIndex());
      }
    }
  }

  /**
   * Called for tabs other than Editor, after the chosen file has been recorded on that tab.
   */
  public void handleSaveTab(MainGUI mainGUI, File _selectedFile, int _selectedIndex)
  {
    // override
  }

}
