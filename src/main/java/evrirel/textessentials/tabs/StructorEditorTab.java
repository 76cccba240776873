/*
 * Provides an editor tab that turns rule definitions typed in the source area into random words.
 * Extract parses that text into a map from rule name to its options, lists the names in the combo
 * box and shows each rule with its options in a table. Pick then calls nextWord on the chosen rule
 * many times. nextWord, resolveWord and lookupWord together replace each <name> tag with a random
 * option of that rule, expanding any tags inside the chosen option first. The three methods share
 * _structure and _depth, so Extract has to run before Pick, because every lookup reads the map it
 * fills.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.text.WordUtils;
import org.codehaus.plexus.util.StringUtils;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.ldata.LdataUtil;
import evrirel.textessentials.util.ArcRand;

public class StructorEditorTab extends EditorTab
{
    private final JSpinner _nbr;
    private JXTable tTable;
    private JComboBox<String> _rule_combo;

    public static StructorEditorTab create(MainGUI mainGUI) { return new StructorEditorTab(mainGUI); }

    public StructorEditorTab(MainGUI mainGUI) {
        super(mainGUI,true);

        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Word Structor");
        this.setBorder(_title);

        //
        // Extract
        hPanel.add(new JButton(new AbstractAction("Extract")
        {
            @Override public void actionPerformed(ActionEvent e) { handleExtract(mainGUI); }
        }));

        _rule_combo = new JComboBox<String>();
        _rule_combo.setMinimumSize(new Dimension(200, MainGUI._BHEIGHT));
        _rule_combo.setMaximumSize(new Dimension(200, MainGUI._BHEIGHT));
        _rule_combo.setSize(new Dimension(200, MainGUI._BHEIGHT));
        _rule_combo.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        hPanel.add(_rule_combo);

        //
        // Pick
        hPanel.add(new JButton(new AbstractAction("Pick")
        {
            @Override public void actionPerformed(ActionEvent e) { handlePick(mainGUI); }
        }));

        // Number of distinct words Pick asks for, starting at 5 and kept between 1 and 9999.
        _nbr = new JSpinner(new SpinnerNumberModel(5, 1, 9999, 1));
        _nbr.setSize(new Dimension(50, MainGUI._BHEIGHT));
        _nbr.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
        _nbr.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
        _nbr.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
        hPanel.add(_nbr);

        hPanel.add(Box.createVerticalStrut(20));
    }

    static FileNameExtensionFilter[] _ws_exts = new FileNameExtensionFilter[] {
        new FileNameExtensionFilter("WordStruct Definitions (*.wordstruct, *.pdata)","wordstruct","pdata"),
    };

    /**
     * Maps each rule name to its options; replaced as a whole on each Extract and read by every
     * lookup.
     */
    Map<String,List<String>> _structure;

    @Override
    public FileNameExtensionFilter[] getExtensions(int _index) { return _ws_exts; }

    /**
     * Number of resolution rounds in nextWord, and of nested lookups, that strip '*' prefixes from
     * rule names.
     */
    int _breaker = 20;
    /**
     * How deep the lookup being resolved is nested.
     */
    int _depth = 0;

    private void handlePick(MainGUI mainGUI) {
        ArcRand _rng = mainGUI.getArcRand();

        if(_rule_combo.getSelectedItem()==null) return;
        String _entry = _rule_combo.getSelectedItem().toString();
        mainGUI.logTo("- - Pick -> "+_entry+" - - - - - -");
        // TreeSet drops duplicates and sorts, so the loop runs until _n distinct words exist, or
        // for at most 100 tries a word where the rule cannot give that many, and they are logged
        // in alphabetical order.
        Set<String> _set = new TreeSet<String>();
        int _n = Integer.parseInt(_nbr.getValue().toString());
        int _i = 0;
        // With the default of 5 the loop stops after at most 500 calls, even if fewer than five
        // distinct words came out.
        while(_set.size() < _n && _i++ < _n*100) {
            _set.add(nextWord(_rng, _entry));
        }
        for(String _w : _set) {
            mainGUI.logTo(_w);
        }
    }

    private void handleExtract(MainGUI mainGUI) {
        // The loaded map is cast to this type without checks; a value may be a single object or a
        // list, which the next step evens out.
        _structure = (Map<String,List<String>>) (Map) LdataUtil.loadFrom(new StringReader(sourceArea.getText()));
        // A rule given as one value is a rule with that one option.
        ((Map<String,Object>) (Map) _structure).replaceAll((_k, _v) -> _v instanceof List ? _v : List.of(_v));
        // The combo is refilled from scratch so it lists only the rules of the latest Extract.
        _rule_combo.removeAllItems();
        for(String _w : _structure.keySet())
        {
            _rule_combo.addItem(_w);
        }
        SwingUtilities.invokeLater(()->{
            DefaultTableModel _dtm = null;
            // The table and its Extract tab are created on the first run only; later runs reuse
            // the same model.
            if(tTable==null)
            {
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

            // Columns and rows are cleared before refilling, so repeated Extracts do not pile up
            // extra columns or rows.
            _dtm.setColumnCount(0);
            _dtm.addColumn("Lookup");
            _dtm.addColumn("Next");
            _dtm.setRowCount(0);

            for(Map.Entry<String,List<String>> _x : _structure.entrySet())
            {
                // Each row shows a rule name and its options joined by " | "; a rule with options
                // a and b shows "a | b".
                _dtm.addRow(new Object[]{_x.getKey(), StringUtils.join(_x.getValue().iterator()," | ")});
            }
        });
    }

    /**
     * Begins with the chosen rule as a tag and keeps resolving until no tag remains.
     */
    public String nextWord(ArcRand _rng, String _entry)
    {
        // Wrapping the rule name as a tag lets the first round resolve it just like a tag found
        // inside an option.
        String _word = "<"+_entry+">";
        int _i = 0;
        // Reset for each word, since lookupWord raises and lowers it around every nested resolve.
        _depth = 0;

        // after _breaker rounds, '*' prefixes are no longer stripped
        while(_word.indexOf("<")>=0)
        {
            String _last = _word;
            _word = resolveWord(_rng, _word, (_breaker>_i));
            _i++;
            // An unclosed '<' stays as text, so a round that changes nothing ends the loop.
            if(_word.equals(_last)) break;
        }
        return _word;
    }

    /**
     * Replaces tags leftmost first with their lookup result, then rescans from the start of the
     * changed text. A '<' with no '>' after it ends the scan and stays as text. For "a<x>b", where
     * rule x gives "y", the result is "ayb".
     */
    public String resolveWord(ArcRand _rng, String _word, boolean _nloop)
    {
        int _off = _word.indexOf("<");
        while(_off>=0)
        {
            String _pre = _word.substring(0,_off);
            int _end = _word.indexOf(">",_off)+1;
            if(_end<=0) break;
            String _post = _word.substring(_end);

            String _lookup = _word.substring(_off+1,_end-1);
            _lookup = lookupWord(_rng, _lookup, _nloop);
            _word = _pre+_lookup+_post;

            _off = _word.indexOf("<");
        }
        return _word;
    }

    public String lookupWord(ArcRand _rng, String _lookup, boolean _nloop)
    {
        // Leading '*' marks are removed only while _nloop holds and the nesting stays under
        // _breaker. Otherwise the name keeps its '*' and is looked up that way, which gives the
        // MISSING text unless a rule has that exact name.
        while(_nloop && _depth<_breaker && _lookup.startsWith("*"))
        {
            _lookup = _lookup.substring(1);
        }
        
        boolean _to_upper = false;
        boolean _to_lower = false;
        boolean _to_capitalize = false;

        // Only one case mark is read, tested in the order '+', '-', '!'; so "+-x" becomes an
        // upper-case lookup of "-x".
        if(_lookup.startsWith("+")) {
            _lookup = _lookup.substring(1);
            _to_upper = true;
        }
        else if(_lookup.startsWith("-")) {
            _lookup = _lookup.substring(1);
            _to_lower = true;
        }
        else if(_lookup.startsWith("!")) {
            _lookup = _lookup.substring(1);
            _to_capitalize = true;
        }

        if(_structure.containsKey(_lookup))
        {
            // The random value modulo the option count picks one option. That option is resolved
            // one level deeper, so its tags are expanded before any case change is applied.
            int _point = _structure.get(_lookup).size();
            _point = _rng.next16() % _point;
            _lookup = _structure.get(_lookup).get(_point);
            _depth++;
            _lookup = resolveWord(_rng, _lookup, _nloop);
            _depth--;

            if(_to_upper) return _lookup.toUpperCase();
            if(_to_lower) return _lookup.toLowerCase();
            // Capitalizes after spaces, hyphens and apostrophes, so "big red-fox" becomes "Big
            // Red-Fox".
            if(_to_capitalize) return WordUtils.capitalize(_lookup, new char[] { ' ', '-', '\'' });
            return _lookup;
        }
        else
        {
            // An unknown name becomes marker text without '<', so resolving moves on instead of
            // returning to it.
            return "*MISSING="+_lookup+"*";
        }
    }
}
