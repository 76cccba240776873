/*
 * Extracts unique fragments from the source text and hands them out at random. The mode combo
 * decides whether the text splits into words, words with marked instructions, lines,
 * "..."-separated segments or paragraphs. Extract drops stop words, read from the main window's
 * stop-word tab, and duplicates; it stores the rest as the pool in _ess and fills an Extract
 * table. Extraction runs on a background thread chained through _extract, and Pick and Stream wait
 * on it before touching the pool. Pick removes and logs the spinner's count of random entries,
 * refilling an empty pool; Stream re-extracts and drains the whole pool.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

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
import javax.swing.table.DefaultTableModel;

import com.google.common.util.concurrent.Uninterruptibles;
import lombok.SneakyThrows;
import org.jdesktop.swingx.JXTable;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.CustomStreamTokenizer;

public class SourceEditorTab extends EditorTab
{
	public static SourceEditorTab create(MainGUI mainGUI, boolean tabUpdate)
	{
		return new SourceEditorTab(mainGUI, tabUpdate);
	}
	
	/**
	 * How many entries one Pick logs, from 1 to 9999.
	 */
	private final JSpinner _num;
	private JXTable tTable;

	public SourceEditorTab(MainGUI mainGUI, boolean tabUpdate)
	{
		super(mainGUI, tabUpdate);

		Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Essentials Extractionator");
		setBorder(_title);


		_mode_combo = new JComboBox<>();
		_mode_combo.setMinimumSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setMaximumSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setSize(new Dimension(200, MainGUI._BHEIGHT));
		_mode_combo.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		// The items are the mode constants below, which tokenizeWithMode compares by name to
		// choose how to split the text.
		_mode_combo.addItem(_MODE_WORDS);
		_mode_combo.addItem(_MODE_WORDS_INSTR);
		_mode_combo.addItem(_MODE_LINES);
		_mode_combo.addItem(_MODE_SEGMENTS);
		_mode_combo.addItem(_MODE_PARAGRAPHS);
		hPanel.add(_mode_combo);

		hPanel.add(new JButton(new AbstractAction("Extract")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handleExtract(mainGUI);
			}
		}));
		hPanel.add(Box.createVerticalStrut(20));
		hPanel.add(new JButton(new AbstractAction("Stream")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handleStream(mainGUI);
			}
		}));
		hPanel.add(Box.createVerticalStrut(20));
		hPanel.add(new JButton(new AbstractAction("Pick")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				handlePick(mainGUI);
			}
		}));
		_num = new JSpinner(new SpinnerNumberModel(1,1,9999,1));
		_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		hPanel.add(_num);
		hPanel.add(Box.createVerticalStrut(20));
		hPanel.add(new JButton(new AbstractAction("Reset")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only the pool is dropped; the table keeps its rows until the next extract.
				_ess=null;
			}
		}));
	}

	/**
	 * The pool still to be handed out; Pick and Stream remove each entry as they log it, so
	 * nothing repeats until it is refilled. It is null before any extract and after Reset.
	 */
	List<String> _ess = null;
	/**
	 * The last extract started. Each extract waits for the one before it, and Pick and Stream
	 * wait for the last one, so none of them work on the pool at the same time.
	 */
	Thread _extract = new Thread();

	/**
	 * Makes sure the pool has entries before Pick draws one. It first waits for any running
	 * extract; if the pool is then null or empty, it runs a fresh extract, waits for it, and
	 * rebuilds the pool in a random order. It returns false, after logging an error, when even a
	 * fresh extract yields nothing.
	 */
	private boolean checkEssentials(MainGUI mainGUI)
	{
		Uninterruptibles.joinUninterruptibly(_extract);
		if(_ess==null || _ess.size()==0)
		{
			Uninterruptibles.joinUninterruptibly(handleExtract(mainGUI));

			// The map holds each entry once; its key order, then random removal by index, decide
			// the new order of the cleared pool.
			Map<String,Integer> _hash = new HashMap<>();
			for(String _w:_ess) _hash.put(_w,1);

			_ess.clear();
			List<String> _list = new Vector<>();
			_list.addAll(_hash.keySet());
			while(_list.size()>0)
			{
				String _w = _list.remove((int) mainGUI.getArcRand().next(_list.size()));
				_ess.add(_w);
			}
		}

		if(_ess.size()==0)
		{
			mainGUI.logTo("!!! ERROR: no Essentials present.");
			return false;
		}
		return true;
	}

	private void handlePick(MainGUI mainGUI)
	{
		mainGUI.logTo("- - Pick - - - - - - -");
		int _n = Integer.parseInt(_num.getValue().toString());

		// The pool is checked before every draw, so a count larger than the pool refills it: with
		// 3 entries and a count of 5, the first 3 drain it and the last 2 come from a fresh
		// extract.
		for(int _i=0;_i<_n;_i++)
		{
			if(!checkEssentials(mainGUI)) return;
			String _w =_ess.remove((int) mainGUI.getArcRand().next(_ess.size()));
			mainGUI.logTo(_w);
		}
	}


	private void handleStream(MainGUI mainGUI)
	{
		// Stream always starts a fresh extract and waits for it, ignoring any partly drawn pool,
		// and leaves the pool empty, so the next Pick extracts again.
		mainGUI.logClear();
		Uninterruptibles.joinUninterruptibly(handleExtract(mainGUI));

		if(_ess.size()==0)
		{
			mainGUI.logTo("!!! ERROR: no Essentials present.");
			return;
		}

		mainGUI.logTo("- - Stream - - - - - - -");
		while(_ess.size()>0)
		{
			// Each draw removes its entry, so every distinct fragment is logged exactly once per
			// stream.
			String _w =_ess.remove((int) mainGUI.getArcRand().next(_ess.size()));
			mainGUI.logTo(_w);
		}
		mainGUI.logTo("- - - - - - - - - - - -");
	}

	/**
	 * Mode names, shown in the combo and matched without regard to case in tokenizeWithMode.
	 */
	static String _MODE_WORDS = "Words";
	static String _MODE_WORDS_INSTR = "Words with Instructions";
	static String _MODE_LINES = "Lines";
	static String _MODE_SEGMENTS = "Segments";
	static String _MODE_PARAGRAPHS = "Paragraphs";

	private JComboBox<String> _mode_combo;

	private Thread handleExtract(MainGUI mainGUI)
	{
		// Extraction runs on its own thread, and the table is then filled back on the event
		// thread. Pick and Stream wait for that thread.
		Thread _prev = _extract;
		// _prev is captured before _extract is replaced, so the new thread waits for the previous
		// extract and not for itself.
		Thread _thread = new Thread(()->
		{
			Uninterruptibles.joinUninterruptibly(_prev);
			mainGUI.setProgress(0);
			int _progress = 0;
			// The progress shown is _progress / _magnitude, and the divisor grows whenever that
			// passes 95. For example, the 96th token shows 96 and raises the divisor to 2, so the
			// 97th token shows 48. The end always sets 100.
			int _magnitude = 1;

			// Stop words are read fresh on every extract, so edits to that tab apply to the next
			// one.
			Set<String> _stops = getStopWords(mainGUI.getStopWordsArea());

			List<String> _list = new Vector<>();

			for (String _t : tokenizeWithMode(sourceArea.getText()))
			{
				// Keeps each fragment's first occurrence, so the pool follows the text's order: "a
				// b a c" gives a, b, c. In Lines, Paragraphs and Segments modes a fragment is
				// dropped only if its whole trimmed text equals a stop word.
				if (!_stops.contains(_t) && !_list.contains(_t))
				{
					_list.add(_t);
				}

				_progress++;
				mainGUI.setProgress(_progress / _magnitude);
				if ((_progress / _magnitude) > 95) _magnitude++;
			}

			// The pool is set whole, so a Reset meanwhile cannot leave the thread without one.
			_ess = new Vector<>(_list);
			mainGUI.setProgress(100);


			// The table is filled from _list, which the pool was copied from, so it keeps the full
			// extract after Pick or Stream drain _ess.
			SwingUtilities.invokeLater(()->
			{
				DefaultTableModel _dtm = null;
				if(tTable==null)
				{
					tTable = new JXTable();
					tTable.setEditable(false);
					// The first extract creates the table with one Fragment column and adds the
					// Extract tab; later extracts reuse it.
					_dtm = new DefaultTableModel(new Object[]{"Fragment"}, 0);
					tTable.setModel(_dtm);
					tPane1.addTab("Extract", new JScrollPane(tTable));
				}
				else
				{
					_dtm = (DefaultTableModel) tTable.getModel();
				}

				_dtm.setRowCount(0);
				for(String _x:_list) _dtm.addRow(new Object[]{_x} );
			});

		});
		_thread.start();
		return _extract = _thread;
	}

	@SneakyThrows
	List<String> tokenizeWithMode(String _text) {
		List<String> _tokens = new Vector<>();

		if (_MODE_WORDS.equalsIgnoreCase(_mode_combo.getSelectedItem().toString())) {
			CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_text));
			_st.resetSyntax();
			_st.commentChar('#');
			_st.whitespaceChars('\'', '\'');
			_st.whitespaceChars('"', '"');
			// Everything up to 0x40 (control characters, space, digits and most punctuation) and
			// 0x7f to 0xff separates words, so "don't 42x" gives don, t and x. Characters left
			// unassigned, such as [ or |, come back as single-character tokens, which the loop
			// ignores.
			_st.whitespaceChars(0, 0x40);
			_st.whitespaceChars(0x7f, 0xff);
			_st.wordChars('A', 'Z');
			_st.wordChars('a', 'z');

			while (_st.nextToken() != StreamTokenizer.TT_EOF) {
				if (_st.ttype == StreamTokenizer.TT_WORD) {
					String _t = _st.tokenAsString().toLowerCase();
					_tokens.add(_t);
				}
			}
		} else if (_MODE_WORDS_INSTR.equalsIgnoreCase(_mode_combo.getSelectedItem().toString())) {
			CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_text));
			_st.resetSyntax();
			_st.commentChar('#');
			_st.whitespaceChars('\'', '\'');
			// Text between underscores comes back as one token of type '_'; it is stored with its
			// underscores restored and its case kept, so "_Open Door_" stays a single entry.
			_st.quoteChar('_');
			_st.whitespaceChars(0, 0x40);
			_st.whitespaceChars(0x7f, 0xff);
			_st.wordChars('A', 'Z');
			_st.wordChars('a', 'z');

			while (_st.nextToken() != StreamTokenizer.TT_EOF) {
				if (_st.ttype == StreamTokenizer.TT_WORD) {
					String _t = _st.tokenAsString().toLowerCase();
					_tokens.add(_t);
				} else if (_st.ttype == '_') {
					String _t = _st.tokenAsString();
					_tokens.add("_" + _t + "_");
				}
			}
		} else if (_MODE_LINES.equalsIgnoreCase(_mode_combo.getSelectedItem().toString())) {
			// Each non-blank line, trimmed, is one fragment; the trim also removes a trailing
			// carriage return.
			for (String _l : _text.split("\n")) {
				String _ln = _l.trim();
				if (_ln.length() > 0) {
					_tokens.add(_ln);
				}
			}
		} else if (_MODE_PARAGRAPHS.equalsIgnoreCase(_mode_combo.getSelectedItem().toString())) {
			// Paragraphs are split at a blank line, that is, two newlines in a row.
			for (String _l : _text.split("\n\n")) {
				String _ln = _l.trim();
				if (_ln.length() > 0) {
					_tokens.add(_ln);
				}
			}
		} else if (_MODE_SEGMENTS.equalsIgnoreCase(_mode_combo.getSelectedItem().toString())) {
			// Segments are split at each literal "...": "a...b....c" gives a, b and .c.
			for (String _l : _text.split("\\.\\.\\.")) {
				String _ln = _l.trim();
				if (_ln.length() > 0) {
					_tokens.add(_ln);
				}
			}
		}

		return _tokens;
	}

	@SneakyThrows
	Set<String> getStopWords(EditorTab _stw)
	{
		Set<String> _set = new HashSet<>();

		CustomStreamTokenizer _st = new CustomStreamTokenizer(new StringReader(_stw.sourceArea.getText()));
		_st.resetSyntax();
		_st.whitespaceChars('\'','\'');
		_st.whitespaceChars('"','"');
		_st.whitespaceChars(0,0x40);
		_st.whitespaceChars(0x7f,0xff);
		// After the whitespace range, which holds '#', so that '#' starts a comment line.
		_st.commentChar('#');
		_st.wordChars('A','Z');
		_st.wordChars('a','z');

		while(_st.nextToken()!=StreamTokenizer.TT_EOF)
		{
			if(_st.ttype==StreamTokenizer.TT_WORD)
			{
				String _t=_st.tokenAsString().toLowerCase();
				_set.add(_t);
			}
		}

		return _set;
	}
}
