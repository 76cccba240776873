/*
 * Adds a word generator to the editor tab. The Extract button builds a Conflux from the editor's
 * text, using the lookup size from the Tbl spinner, and shows its lookup table in an "Extract"
 * tab. Pick, Star Names and Personal Names draw words from that Conflux and write them, sorted, to
 * the main window's log. The three generators share the one _conflux field and run Extract
 * themselves when it is still null. Len and Nbr are read at each click. A Tbl change reaches Star
 * and Personal Names only through a new Extract, while Pick applies it for its own run.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import lombok.SneakyThrows;
import org.apache.commons.lang3.text.WordUtils;
import org.codehaus.plexus.util.StringUtils;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.ArcRand;
import evrirel.textessentials.util.Conflux;

public class ConfluxEditorTab extends EditorTab
{
  public static ConfluxEditorTab create(MainGUI mainGUI)
  {
    return new ConfluxEditorTab(mainGUI);
  }

  /**
   * How many words a generator produces, 1 to 9999, default 5.
   */
  private JSpinner _nbr;
  /**
   * Lookup size for the Conflux, 2 to 5, default 2. Extract loads with it, and Pick sets it for
   * the length of one run.
   */
  private JSpinner _tbl;
  /**
   * Target length handed to the generators, 1 to 9999, default 5. Personal Names also derives the
   * surname length from it.
   */
  private JSpinner _len;

  public ConfluxEditorTab(MainGUI mainGUI)
  {
    // tabUpdate is true, so a successful load or save of the editor text adds this panel to the
    // main window's second tab pane under the file name.
    super(mainGUI, true);
    createBase(mainGUI);
    // createSpecialties inserts its panel at index 1, directly below the tabbed pane that the
    // super constructor added at index 0.
    createSpecialties(mainGUI);
  }

  /**
   * Appends the Tbl, Extract, Pick, Len and Nbr controls to hPanel, after the font and file
   * buttons that EditorTab put there; hPanel sits beside the tab headers.
   */
  private void createBase(MainGUI mainGUI)
  {
    Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Word Confluxer");
    setBorder(_title);

    // Each label and spinner gets the same size as its preferred, minimum and maximum size,
    // pinning it at 50 px wide so the BoxLayout row does not stretch or shrink it.
    JLabel _label = new JLabel("Tbl:", SwingConstants.RIGHT);
    _label.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_label);
    _tbl = new JSpinner(new SpinnerNumberModel(2, 2, 5, 1));
    _tbl.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _tbl.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _tbl.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _tbl.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_tbl);

    hPanel.add(new JButton(new AbstractAction("Extract") {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleExtract(mainGUI);
      }
    }));

    hPanel.add(Box.createVerticalStrut(20));

    hPanel.add(new JButton(new AbstractAction("Pick") {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handlePick(mainGUI);
      }
    }));

    hPanel.add(Box.createVerticalStrut(20));

    _label = new JLabel("Len:", SwingConstants.RIGHT);
    _label.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_label);
    _len = new JSpinner(new SpinnerNumberModel(5, 1, 9999, 1));
    _len.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _len.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _len.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _len.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_len);

    hPanel.add(Box.createVerticalStrut(20));

    _label = new JLabel("Nbr:", SwingConstants.RIGHT);
    _label.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _label.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_label);
    _nbr = new JSpinner(new SpinnerNumberModel(5, 1, 9999, 1));
    _nbr.setSize(new Dimension(50, MainGUI._BHEIGHT));
    _nbr.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
    _nbr.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
    _nbr.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
    hPanel.add(_nbr);

    hPanel.add(Box.createVerticalStrut(20));
  }

  private void createSpecialties(MainGUI mainGUI)
  {
    Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Specialties");
    JPanel _panel = new JPanel();
    _panel.setBorder(_title);
    _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
    _panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
    _panel.add(Box.createVerticalStrut(20));

    JButton _button = new JButton("Star Names");
    _button.setSize(new Dimension(100, MainGUI._BHEIGHT));
    _button.addActionListener(_ev -> {
      starNames(mainGUI);
    });
    _panel.add(_button);
    _panel.add(Box.createVerticalStrut(20));

    _button = new JButton("Personal Names");
    _button.setSize(new Dimension(100, MainGUI._BHEIGHT));
    _button.addActionListener(_ev -> {
      personalNames(mainGUI);
    });
    _panel.add(_button);
    _panel.add(Box.createVerticalStrut(20));

    add(_panel, 1);
  }
  /**
   * Logs _n distinct "First Last" names in sorted order; extracts first when nothing was.
   */
  private void personalNames(MainGUI mainGUI)
  {
    // A missing conflux is built from the current editor text first, so _conflux is set for the
    // rest of the method.
    if(_conflux==null) handleExtract(mainGUI);
    ArcRand _rng = mainGUI.getArcRand();
    int _n = Integer.parseInt(_nbr.getValue().toString());
    int _l = Integer.parseInt(_len.getValue().toString());
    Set<String> _set = new TreeSet<>();

    // The TreeSet drops duplicates, so generation repeats until _n distinct names exist, or for at
    // most 100 tries a name where the sample cannot give that many.
    int _i = 0;
    while(_set.size()<_n && _i++<_n*100)
    {
      String _w = _conflux.generateWord(_rng, _l, false);
      // The surname targets about 1.2 times _l, rounded down after adding 0.01. For example, _l =
      // 5 gives (600+1)/100 = 6, _l = 10 gives 12, and _l = 1 stays 1.
      _w += " "+_conflux.generateWord(_rng, (_l*120+1)/100, false);
      // capitalizeFully lowercases the whole string and then upper-cases the first letter of each
      // space-separated word, so both name parts start with a capital.
      _w = WordUtils.capitalizeFully(_w);
      _set.add(_w);
    }

    mainGUI.logTo("- - Personal Names - - - - - -");
    for(String _sn :_set)
    {
      mainGUI.logTo(_sn);
    }
  }

  private void starNames(MainGUI mainGUI)
  {
    // Same fallback as Personal Names: extract from the editor text when nothing was extracted
    // yet.
    if(_conflux==null) handleExtract(mainGUI);
    ArcRand _rng = mainGUI.getArcRand();
    int _n = Integer.parseInt(_nbr.getValue().toString());
    int _l = Integer.parseInt(_len.getValue().toString());
    Set<String> _set = new TreeSet<>();

    // _i counts attempts, including ones that produced duplicates, so the hex tags and the modulo
    // flags keep changing even when nothing new is added; after 100 tries a name it stops.
    int _i = 0;
    while(_set.size()<_n && _i<_n*100) {
      _i++;
      // Each attempt picks one of four generators through nextInt(4). Every result is capitalized,
      // and the TreeSet keeps the output distinct and sorted.
      switch (_rng.nextInt(4)) {
        case 0:
          // Length bounds run from _l-1 to _l+1, and the flag is true unless nextInt(3) returns 0.
          _set.add(WordUtils.capitalizeFully(_conflux.toWid(_rng, _l - 1, _l + 1, _rng.nextInt(3) != 0)));
          break;
        case 1:
          // The attempt counter in hex is passed as the tag, so attempt 26 passes "1a". The flag
          // is false only on every eighth attempt; 26 % 8 = 2, so here it is true.
          _set.add(WordUtils.capitalizeFully(_conflux.toId(_rng, Integer.toHexString(_i), _l, (_i % 8) != 0, 0x00FFL)));
          break;
        case 2:
          // The flag is false on every fourth attempt.
          _set.add(WordUtils.capitalizeFully(_conflux.generateWord(_rng, _l,  (_i % 4) != 0)));
          break;
        case 3:
          // Same call as case 1 with two more arguments, and the flag is false only on every
          // sixteenth attempt.
          _set.add(WordUtils.capitalizeFully(_conflux.toId(_rng, Integer.toHexString(_i), _l, (_i % 16) != 0, 0x00FFL, 10, false)));
          break;
      }
    }

    mainGUI.logTo("- - Star Names - - - - - -");
    for(String _sn :_set)
    {
      mainGUI.logTo(_sn);
    }
  }

  /**
   * Returned for every tab index. The chooser therefore offers these types even when Load targets
   * the Editor tab, where the chosen file is read into the source area as UTF-8 text.
   */
  static FileNameExtensionFilter _flx_exts[] = new FileNameExtensionFilter[]{
    new FileNameExtensionFilter("Word Conflux Definitions (*.wordflux, *.conflux)", "wordflux", "conflux"),
  };

  @Override
  public FileNameExtensionFilter[] getExtensions(int _index)
  {
    return _flx_exts;
  }

  /**
   * Saves the conflux's table size, switches to the Tbl value for generateWords and restores the
   * saved size afterwards, so the Tbl spinner can change between Picks without a new Extract. The
   * words go into a fresh list that is sorted but not deduplicated here.
   */
  private void handlePick(MainGUI mainGUI)
  {
    if(_conflux==null) handleExtract(mainGUI);
    ArcRand _rng = mainGUI.getArcRand();
    mainGUI.logTo("- - Pick - - - - - -");
    int _t = Integer.parseInt(_tbl.getValue().toString());
    int _n = Integer.parseInt(_nbr.getValue().toString());
    int _l = Integer.parseInt(_len.getValue().toString());
    int _lt = _conflux.getTableSize();
    _conflux.setTableSize(_t);
    List<String> _words = new Vector<>();
    _conflux.generateWords(_rng, _words, _l, _n);
    Collections.sort(_words);

    for(String _w : _words)
    {
      mainGUI.logTo(_w);
    }
    _conflux.setTableSize(_lt);
  }

  /**
   * Stays null until the first extract, which a generator runs too when it finds none; each later
   * Extract replaces it completely.
   */
  Conflux _conflux = null;
  /**
   * Created by the first Extract together with its "Extract" tab and reused afterwards, so
   * repeated extracts refill one table instead of adding tabs.
   */
  private JXTable tTable;
  @SneakyThrows
  private void handleExtract(MainGUI mainGUI)
  {
    _conflux = new Conflux();
    _conflux.setFudge(4);
    _conflux.setBreakHarder(true);
    _conflux.setTableSize(Integer.parseInt(_tbl.getValue().toString()));
    _conflux.loadFromString(Integer.parseInt(_tbl.getValue().toString()), sourceArea.getText());

    // The grid is filled later on the event thread and reads _conflux at that moment, so it shows
    // whichever conflux is current when it runs.
    SwingUtilities.invokeLater(() -> {
      DefaultTableModel _dtm = null;
      if(tTable==null) {
        tTable = new JXTable();
        tTable.setEditable(false);
        _dtm = new DefaultTableModel();
        tTable.setModel(_dtm);
        tPane1.addTab("Extract", new JScrollPane(tTable));
      }
      else
      {
        _dtm = (DefaultTableModel) tTable.getModel();
      }

      // Dropping all columns before re-adding Lookup and Next keeps a second extract from
      // appending duplicate columns; setRowCount(0) then removes the previous rows.
      _dtm.setColumnCount(0);

      _dtm.addColumn("Lookup");
      _dtm.addColumn("Next");

      _dtm.setRowCount(0);

      // One row per lookup key, with its following characters joined by commas; a key followed by
      // a, b and e shows "a,b,e".
      for (Map.Entry<String, List<Character>> _x : _conflux.entrySet()) {
        _dtm.addRow(new Object[]{
          _x.getKey(),
          StringUtils.join(_x.getValue().iterator(), ",")
        });
      }
    });
  }
}
