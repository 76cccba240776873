package evrirel.textessentials.tabs;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;

/**
 * Table view of notebook entries with six fixed columns, starting empty.
 */
public class NotebookTab extends JPanel
{
  public static NotebookTab create(MainGUI mainGUI)
  {
    return new NotebookTab(mainGUI);
  }

  private final JXTable tArea;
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

      }
    }));
    hPanel.add(new JButton(new AbstractAction("Import")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {

      }
    }));
    hPanel.add(new JButton(new AbstractAction("Reload")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {

      }
    }));
    hPanel.add(new JButton(new AbstractAction("Export")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {

      }
    }));
    add(hPanel);

    tArea = new JXTable();
    tArea.setModel(new DefaultTableModel(new Object[]{"Type", "SubType", "Title", "Description", "Created", "Updated"}, 0));
    tArea.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent _event)
      {
        // Selects the row under the pointer on any button press, so a right-click also picks a
        // row.
        Point _point = _event.getPoint();
        final int _currentRow = tArea.rowAtPoint(_point);
        // rowAtPoint returns -1 below the last row, so the selection call throws there. The
        // exception is ignored, which keeps the old selection.
        try {
          tArea.setRowSelectionInterval(_currentRow, _currentRow);
        } catch(Exception ex) {
        }
      }
    });

    add(new JScrollPane(tArea));
  }

  static FileNameExtensionFilter _exts[] = new FileNameExtensionFilter[]{
    new FileNameExtensionFilter("Notebook (*.notebook)", "notebook"),
  };

  /**
   * Unlike EditorTab, there is a single filter set with no per-tab index.
   */
  public FileNameExtensionFilter[] getExtensions()
  {
    return _exts;
  }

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
      // The view is requested before the tab is renamed and added.
      makeView(mainGUI, _j.getSelectedFile());

      mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());

      setName(_j.getSelectedFile().getName());
      mainGUI._tabbedPane2.addTab(getName(), this);
      mainGUI._tabbedPane2.setSelectedComponent(this);
      mainGUI._tabbedPane2.repaint();

    }
  }

  /**
   * Opens the notebook file in the start directory. If _startdir is null, no view is made, but the
   * tab is still added under its fixed name.
   */
  public void handleLoadInternal(MainGUI mainGUI)
  {
    if(mainGUI._startdir != null)
    {
      File _file = new File(mainGUI._startdir, "internal_notebook.db");
      if (!_file.exists())
      {
        // not yet
      }
      makeView(mainGUI, _file);
    }

    this.setName("INTERNAL_NOTEBOOK");
    mainGUI._tabbedPane2.addTab("INTERNAL_NOTEBOOK", this);
    mainGUI._tabbedPane2.repaint();
    mainGUI._tabbedPane2.setSelectedComponent(this);
  }

  private void makeView(MainGUI mainGUI, File _file)
  {
    SwingUtilities.invokeLater(() -> {
    });
  }
}
