/*
 * Turns the source text into a ranged lookup table and draws results from it. Extract reads the
 * text line by line: the first table line is a pipe-separated header whose columns from the third
 * on become the modes in the combo box. Each later line gives a start, an end and one value per
 * mode, and a "!Roll" line presets the dice spinners. Pick and Roll read the parsed rows and
 * bounds later, so Extract must run first; until then the combo is empty and both buttons do
 * nothing. Pick draws across the whole table range, Roll draws from the spinners, and either logs
 * the first row holding the number.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.ArcRand;

public class RangedTableEditorTab extends EditorTab
{
	public static RangedTableEditorTab create(MainGUI mainGUI)
	{
		return new RangedTableEditorTab(mainGUI);
	}
	
	/**
	 * Values for Roll, shown as num D die + mod: num runs 1 to 9999, die 2 to 9999 and mod -9999
	 * to 9999; a "!Roll" line in the source sets all three.
	 */
	private final JSpinner _num;
	private final JSpinner _die;
	private final JSpinner _mod;

	public RangedTableEditorTab(MainGUI mainGUI)
	{
		super(mainGUI, true);

		Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Tabled Roll & Dice");
		setBorder(_title);

		hPanel.add(new JButton(new AbstractAction("Extract")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handleExtract(mainGUI);
			}
		}));
		hPanel.add(Box.createVerticalStrut(20));

		_mode_combo = new JComboBox<>();
		_mode_combo.setMinimumSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setMaximumSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		hPanel.add(_mode_combo);

		hPanel.add(Box.createVerticalStrut(20));
		hPanel.add(new JButton(new AbstractAction("Pick")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handlePick(mainGUI, false);
			}
		}));
		hPanel.add(Box.createVerticalStrut(20));
		_num = new JSpinner(new SpinnerNumberModel(1,1,9999,1));
		_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));

		hPanel.add(_num);
		JLabel _label = new JLabel("D", JLabel.RIGHT);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		hPanel.add(_label);

		_die = new JSpinner(new SpinnerNumberModel(2,2,9999,1));
		_die.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_die.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_die.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_die.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		hPanel.add(_die);

		_label = new JLabel("+", JLabel.CENTER);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		hPanel.add(_label);

		_mod = new JSpinner(new SpinnerNumberModel(0,-9999,9999,1));
		_mod.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_mod.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_mod.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_mod.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		hPanel.add(_mod);

		hPanel.add(new JButton(new AbstractAction("Roll")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handlePick(mainGUI, true);
			}
		}));
		hPanel.add(Box.createVerticalStrut(20));
	}

	@Override
	public FileNameExtensionFilter[] getExtensions(int _index)
	{
		return _rt_exts;
	}

	static FileNameExtensionFilter[] _rt_exts =
	{
		new FileNameExtensionFilter("Ranged Table Definition (*.rangetable)", "rangetable")
	};

	/**
	 * Stays null until the first extract's table update creates the table, so it marks whether the
	 * Extract tab exists yet.
	 */
	DefaultTableModel _dtm;
	/**
	 * Every column name of the header line, including the first two, which the table reuses as its
	 * column titles.
	 */
	String[] _header;
	/**
	 * Mode names in combo order, so the combo's selected index is also the index into each row's
	 * _data.
	 */
	List<String> _modes = new Vector<>();
	List<RangedTableRow> _structure = new Vector<>();
	/**
	 * One table line: the inclusive bounds _start to _end and one value per mode, in _modes order.
	 */
	static class RangedTableRow
	{
		public static RangedTableRow from(int _s, int _e, List<String> _d)
		{
			RangedTableRow _row = new RangedTableRow();
			_row._start = _s;
			_row._end = _e;
			_row._data = _d;
			return _row;
		}

		public int _start = 0;
		public int _end = 0;
		public List<String> _data;
	}
	/**
	 * Lowest start and highest end over all rows, the bounds Pick draws from; the extreme initial
	 * values let the first row set both.
	 */
	int _tableMin = Integer.MAX_VALUE;
	int _tableMax = Integer.MIN_VALUE;

	@SneakyThrows
	private void handleExtract(MainGUI mainGUI)
	{
		// All parsed state is reset first, so a second Extract replaces the table rather than
		// adding to it.
		_modes.clear();
		_mode_combo.removeAllItems();
		_structure.clear();
		_tableMin = Integer.MAX_VALUE;
		_tableMax = Integer.MIN_VALUE;

		boolean _first = true;
		BufferedReader _rd = new BufferedReader(new StringReader(sourceArea.getText()));
		String _line = null;
		while((_line = _rd.readLine())!=null)
		{
			// Blank lines are skipped, and lines starting with #, //, ; or % are comments wherever
			// they fall, even before the header.
			if(!StringUtils.isBlank(_line))
			{
				_line=_line.trim();
				if (_line.startsWith("#") || _line.startsWith("//") || _line.startsWith(";") || _line.startsWith("%")) continue;
				if(_line.startsWith("!Roll"))
				{
					// 5 is the length of "!Roll". For example, "!Roll 2 6 1" sets the spinners to
					// 2, 6 and +1. The limit of 3 puts everything after the die into the modifier,
					// which must still be a plain integer; without one the modifier is 0.
					_line = _line.substring(5).trim();
					String[] _parts = _line.split("\\s+", 3);
					_num.setValue(Integer.parseInt(_parts[0]));
					_die.setValue(Integer.parseInt(_parts[1]));
					_mod.setValue(_parts.length > 2 ? Integer.parseInt(_parts[2]) : 0);
				}
				else
				if (_first)
				{
					_first = false;
					_header = _line.split("\\|");
					// Columns 0 and 1 are the start and end titles; for example,
					// "From|To|Common|Rare" gives the modes Common and Rare.
					for(int _i=2;_i<_header.length;_i++)
					{
						String _w = _header[_i].trim();
						_modes.add(_w);
						_mode_combo.addItem(_w);
					}
				}
				else
				{
					String[] _data = _line.split("\\|");
					// Bounds are inclusive, and a line needs at least two more fields than there
					// are modes; fields past that are dropped. With two modes, "1|3|goblin|dragon"
					// stores 1 to 3 with goblin and dragon. A bound that is not an integer throws,
					// and the table refresh below is then never queued.
					int _s = Integer.parseInt(_data[0].trim());
					int _e = Integer.parseInt(_data[1].trim());
					List<String> _d = new Vector<>();
					for(int _i=2; _i<(_modes.size()+2); _i++)
					{
						_d.add(_data[_i].trim());
					}
					_structure.add(RangedTableRow.from(_s,_e,_d));
					// Bounds widen over all rows: rows 1-3 and 5-10 give 1 to 10, so gaps between
					// rows stay inside that span.
					if(_tableMin > _s) _tableMin = _s;
					if(_tableMax < _e) _tableMax = _e;
				}
			}
		}

		SwingUtilities.invokeLater(()->
		{
			if(_dtm == null)
			{
				tTable = new JXTable();
				tTable.setEditable(false);
				// Built with one empty row, which the setRowCount(0) below removes.
				_dtm = new DefaultTableModel(_header, 1);
				tTable.setModel(_dtm);
				tPane1.addTab("Extract", new JScrollPane(tTable));
			}
			else
			{
				_dtm = (DefaultTableModel) tTable.getModel();
				// Clearing and re-adding the columns lets the table follow a header whose column
				// count changed.
				_dtm.setColumnCount(0);
				for(String _x: _header)
				{
					_dtm.addColumn(_x);
				}
			}	

			_dtm.setRowCount(0);
			for(RangedTableRow _x:_structure)
			{
				// Each row shows its start and end, then each mode's value.
				Object[] _row = new Object[_x._data.size()+2];
				_row[0] = _x._start;
				_row[1] = _x._end;
				int _i = 2;
				for(String _w:_x._data) _row[_i++]=_w;
				_dtm.addRow(_row);
			}
		});
	}

	JXTable tTable;
	private JComboBox<String> _mode_combo;

	private void handlePick(MainGUI mainGUI, boolean _useDice)
	{
		ArcRand _rng = mainGUI.getArcRand();

		// Nothing is selected before the first Extract, or when the header had no mode columns.
		if(_mode_combo.getSelectedItem()==null) return;
		String _entry = _mode_combo.getSelectedItem().toString();
		// This index is valid for each row's _data because the combo and _modes are filled in the
		// same order.
		int _en = _mode_combo.getSelectedIndex();
		mainGUI.logTo("- - Pick -> "+_entry + " - - - - - -");
		int _x = 0;
		if(_useDice)
		{
			// The spinner values are Integers, so toString followed by parseInt gives back the
			// same number.
			int _n = Integer.parseInt(_num.getValue().toString());
			int _d = Integer.parseInt(_die.getValue().toString());
			int _m = Integer.parseInt(_mod.getValue().toString());
			_x = _rng.nextDice(_n, _d, _m);
		}
		else
		{
			// The draw spans _tableMin to _tableMax, so a number in a gap between rows logs as out
			// of range.
			_x = _rng.nextRange(_tableMin, _tableMax);
		}
		// Rows are searched in text order, so where ranges overlap the earlier line wins: with 1-5
		// and 4-8, a 4 gives the first row's value.
		for(RangedTableRow _row:_structure)
		{
			if(_row._start <= _x && _x <= _row._end)
			{
				mainGUI.logTo(String.format("%d -> %s", _x, _row._data.get(_en)));
				return;
			}
		}
		mainGUI.logTo(String.format("%d -> out of range", _x));
	}
}
