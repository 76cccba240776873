/*
 * Builds a scrolling Swing tab of dice and random-number controls and writes each result as one
 * text line through mainGUI.logTo. The constructor stacks six titled panels vertically. Every
 * button handler fetches the generator from mainGUI.getArcRand() when clicked and reads its
 * spinners at that moment, so nothing is rolled ahead of time. Quick-dice buttons share one
 * handler, which tells the dice apart by an action command made of "roll-" plus the button label.
 * The only state kept between clicks is the Randomizer's pool of undrawn values: the Pop handler
 * fills and drains it, and the range spinners' change listeners clear it.
 */
package evrirel.textessentials.tabs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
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
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.util.ArcRand;
import evrirel.textessentials.util.Helper;

/**
 * The spinners are fields because the handlers read them after construction; the panel passed to
 * the constructor is both the scroll pane's view and the container for every section.
 */
public class DiceTab extends JScrollPane
{
    private JSpinner _rnd_start;
    private JSpinner _rnd_end;
    private JSpinner _dd_num;
    private JSpinner _dd_die;
    private JSpinner _dd_mod;
    private JButton _dd_roll;
    private JSpinner _dice_num;
    private JSpinner _rk_num;
    private JSpinner _rk_keep;
    private JSpinner _rk_die;
    private JButton _rk_hroll;
    private JButton _rk_lroll;

    // View Panel -------------------------------------------------------------
    JPanel viewPanel;
    
	/**
	 * Gives the constructor a fresh empty panel, which becomes both the scrolled view and the
	 * column that all sections are added to.
	 */
	public static DiceTab create(MainGUI mainGUI)
	{
		return new DiceTab(mainGUI, new JPanel());
	}
	
	public DiceTab(MainGUI mainGUI, JPanel panel)
	{
		// The panel must reach the superclass here so that it is the viewport's view; the sections
		// added to it below then scroll as one column.
		super(panel);
		
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		
		this.viewPanel = panel;
        // Y_AXIS stacks each section under the previous one, in the order the create calls below
        // run.
        this.viewPanel.setLayout(new BoxLayout(this.viewPanel, BoxLayout.Y_AXIS));
		this.viewPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
        // The order of these calls sets the top-to-bottom order of the sections on screen.
        createRandomizer(mainGUI);
        createQuickDice(mainGUI);
        createDetailDice(mainGUI);
        createFudgeDice(mainGUI);
        createLeyendDice(mainGUI);
        createRollKeep(mainGUI);
	}
	
    // -------------------------------------------------------------------
    // Quick Dice
    private void createQuickDice(MainGUI mainGUI)
    {
        // Two rows inside one titled panel: the first holds the common polyhedral labels, the
        // second the special and fixed-formula labels; clicks from both rows go to
        // quickRollPerformed.
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Quick Dice");

        JPanel _tpanel = new JPanel();
        _tpanel.setBorder(_title);
        _tpanel.setLayout(new BoxLayout(_tpanel, BoxLayout.Y_AXIS));
		_tpanel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));

        JPanel _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        
		_panel.add(Box.createVerticalStrut(20));

		// The number of times the chosen die is rolled, 1 to 100, read by quickRollPerformed on
		// each click.
		_dice_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
		// BoxLayout stretches a component up to its maximum size, so setting all sizes equal pins
		// this spinner at 50 pixels wide; the same pattern repeats for every spinner and label
		// below.
		_dice_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_dice_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_dice_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_dice_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_dice_num);
		
        _panel.add(Box.createVerticalStrut(20));

		for(String _qd : _qdice_list_1)
		{
	        // The label doubles as the die name, because quickRollPerformed strips the "roll-"
	        // prefix from the action command and matches the rest.
	        JButton _btn = new JButton(new AbstractAction(_qd) {
                public void actionPerformed(ActionEvent _ev) {
                	quickRollPerformed(_ev, mainGUI);
                }
            });
	        // The prefix is the first thing quickRollPerformed checks; a command without it is
	        // ignored.
	        _btn.setActionCommand("roll-"+_qd);
	        _panel.add(_btn);
	        
	        _panel.add(Box.createVerticalStrut(20));
		}
        
        _tpanel.add(_panel);
        
        _panel = new JPanel();
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
        
		_panel.add(Box.createVerticalStrut(20));

		for(String _qd : _qdice_list_2)
		{
	        // The second row uses plain buttons with a listener instead of actions, with margins
	        // and a fixed preferred width taken from MainGUI.
	        JButton _btn = new JButton(_qd);
	        _btn.setMargin(MainGUI._INSET);
			_btn.setPreferredSize(new Dimension(MainGUI._D_WIDTH, MainGUI._BHEIGHT));
	        _btn.setActionCommand("roll-" + _qd);
	        _btn.addActionListener((_ev) -> quickRollPerformed(_ev, mainGUI));
	        _panel.add(_btn);
	        
	        _panel.add(Box.createVerticalStrut(20));
		}

        _tpanel.add(_panel);

        this.viewPanel.add(_tpanel);
    }

    /**
     * Labels for the first quick row; each needs a matching branch in quickRollPerformed, or its
     * button logs nothing.
     */
    static String[] _qdice_list_1 = new String[]{ "d4", "d6", "d8", "d10", "d12", "d14", "d16", "d20", "d30" };
    /**
     * Second-row labels: "dF", "dL" and "dU" pick symbols from the tables at the end, "d0" to
     * "d000" give zero-based padded numbers, "d66" and "d666" join single d6 digits, and the rest
     * are fixed dice formulas.
     */
    static String[] _qdice_list_2 = new String[]{ "d100", "d1000", "d0", "d00", "d000", "d66", "d666", "2d6", "3d6", "2d8+2", "dF", "dU", "dL" };
    
    /**
     * A single row with a low and a high bound and two ways to draw from that range: Pick rolls
     * independently each time, while Pop draws without repeats until the range is used up.
     */
    private void createRandomizer(MainGUI mainGUI)
    {
        // Randomizer
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Randomizer");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.add(Box.createVerticalStrut(20));
        
        // Lower bound, default 3.
        _rnd_start = new JSpinner(new SpinnerNumberModel(3,  -9999, 9999, 1));
		// Clearing the pool on any change stops Pop from drawing values left over from an old
		// range.
		_rnd_start.addChangeListener((x) -> _rnd_list = null);
		_rnd_start.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_start.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_start.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_start.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_rnd_start);
		
		JLabel _label = new JLabel("...", SwingConstants.CENTER);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);
		
		// Upper bound, default 18, inclusive in both Pick and Pop; its listener clears the pool
		// for the same reason as the lower bound's.
		_rnd_end = new JSpinner(new SpinnerNumberModel(18, -9999, 9999, 1));
		_rnd_end.addChangeListener((x) -> _rnd_list = null);
		_rnd_end.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_end.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_end.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_rnd_end.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_rnd_end);
        
		_panel.add(new JButton(new AbstractAction("Pick") { public void actionPerformed(ActionEvent e) {
			rndPickPerformed(mainGUI);
		}}));
		_panel.add(new JButton(new AbstractAction("Pop") { public void actionPerformed(ActionEvent e) {
			rndPopPerformed(mainGUI);
		}}));
		
		_panel.add(Box.createVerticalStrut(20));
		
        this.viewPanel.add(_panel);
    }

    /**
     * One 4dF button that prints four symbols, and three buttons that each subtract one die from
     * another die with the same number of sides.
     */
    private void createFudgeDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Fudge & FATE");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		_panel.add(Box.createVerticalStrut(20));
        
		_panel.add(new JButton(new AbstractAction("4dF") { public void actionPerformed(ActionEvent e) { 
			roll_dF_Performed(mainGUI, 4);
		}}));
		_panel.add(Box.createVerticalStrut(20));
		_panel.add(new JButton(new AbstractAction("d4-d4") { public void actionPerformed(ActionEvent e) { 
			roll_dX_minus_dY_Performed(mainGUI, 4, 4);
		}}));
		_panel.add(Box.createVerticalStrut(20));
		_panel.add(new JButton(new AbstractAction("d5-d5") { public void actionPerformed(ActionEvent e) { 
			roll_dX_minus_dY_Performed(mainGUI, 5, 5);
		}}));
		_panel.add(Box.createVerticalStrut(20));
		_panel.add(new JButton(new AbstractAction("d6-d6") { public void actionPerformed(ActionEvent e) { 
			roll_dX_minus_dY_Performed(mainGUI, 6, 6);
		}}));
		_panel.add(Box.createVerticalStrut(20));
		
        this.viewPanel.add(_panel);
    }

    /**
     * One button per die size 4, 6, 8, 10 and 12, each pairing a number roll with one symbol from
     * _LEYEND_DICE.
     */
    private void createLeyendDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Leyenda");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		_panel.add(Box.createVerticalStrut(20));
        
		// The loop variable is a fresh, effectively final int on each pass, so every anonymous
		// action captures its own die size.
		for(int _x : Helper.toList(4,6,8,10,12))
		{
			_panel.add(new JButton(new AbstractAction("d"+_x+"/dL") { public void actionPerformed(ActionEvent e) { 
				roll_dXdL_Performed(mainGUI, _x);
			}}));
			
			_panel.add(Box.createVerticalStrut(20));
		}
		
        this.viewPanel.add(_panel);
    }

    /**
     * Subtracts the second die from the first and logs with %+d so the sign always shows: rolls 2
     * and 5 give "-3", 5 and 2 give "+3", and equal rolls give "+0".
     */
    private void roll_dX_minus_dY_Performed(MainGUI mainGUI, int _x, int _y) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		int _n = _rng.nextDice(1, _x, 0);
		_n -= _rng.nextDice(1, _y, 0);
		mainGUI.logTo(String.format("Roll d%d-d%d = %+d", _x, _y, _n));
	}

	/**
	 * Draws _num symbols from _FUDGE_DICE and uses the value from next(length) directly as the
	 * array index.
	 */
	private void roll_dF_Performed(MainGUI mainGUI, int _num) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		StringBuilder _sb = new StringBuilder();
		for(int _i=0; _i<_num; _i++) {
			_sb.append(_FUDGE_DICE[(int)_rng.next(_FUDGE_DICE.length)]).append(" ");
		}
		mainGUI.logTo("Roll "+_num+"dF = " + _sb.toString());
	}

	/**
	 * Rolls one numeric die and one symbol and logs them together, for example "Roll d8/dL = 5 "
	 * followed by the symbol.
	 */
	private void roll_dXdL_Performed(MainGUI mainGUI, int _num) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		int _n = _rng.nextDice(1, _num, 0);
		String _n2 = _LEYEND_DICE[(int)_rng.next(_LEYEND_DICE.length)];
		mainGUI.logTo("Roll d"+_num+"/dL = " + _n + " " + _n2);
	}

	/**
	 * Only the quick "dL" button reaches this method, passing the quick-dice count as _num.
	 */
	private void roll_dL_Performed(MainGUI mainGUI, int _num) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		StringBuilder _sb = new StringBuilder();
		for(int _i=0; _i<_num; _i++) {
			_sb.append(_LEYEND_DICE[(int)_rng.next(_LEYEND_DICE.length)]).append(" ");
		}
		mainGUI.logTo("Roll "+_num+"dL = " + _sb.toString());
	}

    /**
     * Builds the R, K and D spinners for roll count, keep count and die size, plus buttons that
     * keep the highest or the lowest rolls.
     */
    private void createRollKeep(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Roll & Keep w/Addition");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		_panel.add(Box.createVerticalStrut(20));

        JLabel _label = new JLabel("R", SwingConstants.RIGHT);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);

		// Roll count, 1 to 100.
		_rk_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
		_rk_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_rk_num);
		
        _label = new JLabel(" K", SwingConstants.RIGHT);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);

		// Keep count, 1 to 100; it may exceed the roll count, and the handler then keeps every
		// roll.
		_rk_keep = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
		_rk_keep.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_keep.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_keep.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_keep.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_rk_keep);
		
		_label = new JLabel(" D", SwingConstants.RIGHT);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);

		// Die size, 2 to 1000 sides.
		_rk_die = new JSpinner(new SpinnerNumberModel(2, 2, 1000, 1));
		_rk_die.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_die.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_die.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_rk_die.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_rk_die);

		_panel.add(new JButton(new AbstractAction("R/K High") { public void actionPerformed(ActionEvent e) { 
			rollAndKeepAddPerformed(mainGUI, true);
		}}));
		_panel.add(new JButton(new AbstractAction("R/K Low") { public void actionPerformed(ActionEvent e) { 
			rollAndKeepAddPerformed(mainGUI, false);
		}}));
		_panel.add(Box.createVerticalStrut(20));
		
        this.viewPanel.add(_panel);
    }

    /**
     * Rolls the chosen number of single dice, sorts them ascending and splits the sorted list:
     * kept values are summed, and discarded ones are shown with a "!" prefix. With rolls 5, 2, 6,
     * 3 and keep 2, the sorted list is 2 3 5 6; high gives "!2 !3  5  6" with S=11 L=5 H=6, and
     * low gives " 2  3 !5 !6" with S=5 L=2 H=3.
     */
    private void rollAndKeepAddPerformed(MainGUI mainGUI, boolean keepHighOrLow) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		
		// Spinner values are read at click time, so each roll uses the current settings.
		int _num = Integer.parseInt(_rk_num.getValue().toString());
		int _keep = Integer.parseInt(_rk_keep.getValue().toString());
		int _die = Integer.parseInt(_rk_die.getValue().toString());
		
		int[] _list = new int[_num];
		for(int _i=0; _i<_num; _i++) {
			_list[_i] = _rng.nextDice(1,  _die, 0);
		}
		
		// Sorting first lets both modes take one contiguous slice instead of searching for values.
		Arrays.sort(_list);
		
		int _sum = 0;
		// The spinner minimums of 1 mean at least one roll is always kept, so these extreme
		// starting values are replaced before printing.
		int _min = Integer.MAX_VALUE;
		int _max = Integer.MIN_VALUE;
		StringBuilder _sb = new StringBuilder();
		
		// _i is shared by both loops of each branch, so the second loop resumes where the first
		// stopped and every roll is printed exactly once.
		int _s, _i=0;
		
		if(keepHighOrLow)
		{
			// discard low
			for(; _i<(_num-_keep); _i++) {
				// Runs num - keep times; when keep is larger, the bound is negative, this loop is
				// skipped and all rolls are kept.
				_s = _list[_i];
				_sb.append(String.format("!%d", _s)).append(" ");
			}
			
			// keep high
			for(; _i<_num; _i++) {
				// Kept values are padded to width 2 and feed the sum and the kept low and high.
				_s = _list[_i];
				_sb.append(String.format("%2d", _s)).append(" ");
				_sum += _s;
				if(_s>_max) {
					_max = _s;
				}
				if(_s<_min) {
					_min = _s;
				}
			}
		}
		else
		{
			// keep low
			for(; _i<Math.min(_keep, _num); _i++) {
				// Math.min caps the slice at the roll count, so a keep count above the roll count
				// does not index past the array.
				_s = _list[_i];
				_sb.append(String.format("%2d", _s)).append(" ");
				_sum += _s;
				if(_s>_max) {
					_max = _s;
				}
				if(_s<_min) {
					_min = _s;
				}
			}
			
			// discard high
			for(; _i<_num; _i++) {
				// The rest of the sorted list holds the higher rolls, which are only printed.
				_s = _list[_i];
				_sb.append(String.format("!%d", _s)).append(" ");
			}
		}
		
		// S is the sum of the kept values only, and L and H are the lowest and highest kept
		// values, not of all rolls.
		mainGUI.logTo(String.format("Roll %dk%d×d%d -> %s  S=%2d  L=%2d  H=%2d", _num, _keep, _die, _sb.toString(), _sum, _min, _max));
	}

	/**
	 * One row that sets count, sides and modifier for a single combined roll.
	 */
	private void createDetailDice(MainGUI mainGUI)
    {
        Border _etch = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        TitledBorder _title = BorderFactory.createTitledBorder(_etch, "Detail Dice");
        JPanel _panel = new JPanel();
        _panel.setBorder(_title);
        _panel.setLayout(new BoxLayout(_panel, BoxLayout.X_AXIS));
		_panel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		_panel.setPreferredSize(new Dimension(200, MainGUI._BHEIGHT));
		_panel.add(Box.createVerticalStrut(20));
               
		// Number of dice, 1 to 100.
		_dd_num = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
		_dd_num.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_num.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_num.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_num.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_dd_num);
		
		JLabel _label = new JLabel(" D", SwingConstants.RIGHT);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);

		// Sides, 2 to 9999.
		_dd_die = new JSpinner(new SpinnerNumberModel(2, 2, 9999, 1));
		_dd_die.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_die.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_die.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_die.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_dd_die);

		_label = new JLabel(" +", SwingConstants.CENTER);
		_label.setSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setPreferredSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMinimumSize(new Dimension(25, MainGUI._BHEIGHT));
		_label.setMaximumSize(new Dimension(25, MainGUI._BHEIGHT));
		_panel.add(_label);

		// Modifier, -9999 to 9999, default 0.
		_dd_mod = new JSpinner(new SpinnerNumberModel(0, -9999, 9999, 1));
		_dd_mod.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_mod.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_mod.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_dd_mod.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		_panel.add(_dd_mod);
		
		
		_dd_roll = new JButton("Roll");
		_dd_roll.setSize(new Dimension(100, MainGUI._BHEIGHT));
		_dd_roll.setMinimumSize(new Dimension(100, MainGUI._BHEIGHT));
		_dd_roll.addActionListener((_ev) -> detailRollPerformed(mainGUI));
		_panel.add(_dd_roll);
		_panel.add(Box.createVerticalStrut(20));
		
        this.viewPanel.add(_panel);
    }

    /**
     * Passes count, sides and modifier to nextDice in one call.
     */
    private void detailRollPerformed(MainGUI mainGUI) 
    {
		ArcRand _rng = mainGUI.getArcRand();
		int _num = Integer.parseInt(_dd_num.getValue().toString());
		int _die = Integer.parseInt(_dd_die.getValue().toString());
		int _mod = Integer.parseInt(_dd_mod.getValue().toString());
		
		// %+d shows the modifier's sign, so a zero modifier prints as "+0", as in "Dice 3d6+0 =
		// ...".
		mainGUI.logTo(String.format("Dice %dd%d%+d = %d", _num, _die, _mod, _rng.nextDice(_num, _die, _mod)));
	}

	// Dice ----
    List<Integer> _rnd_list = null;

    /**
     * _rnd_list is the pool of values not yet popped: it is null before the first Pop and after
     * any bound change, and empty once all values are drawn; either state triggers a refill from
     * the current bounds.
     */
    private void rndPopPerformed(MainGUI mainGUI) {
		ArcRand _rng = mainGUI.getArcRand();
		int _start = Integer.parseInt(_rnd_start.getValue().toString());
		int _end = Integer.parseInt(_rnd_end.getValue().toString());

        if(_rnd_list==null)
        {
            _rnd_list = new Vector<>();
        }
        
        if(_rnd_list.size()==0)
        {
            // The range is inclusive: bounds 3 and 5 add 3, 4 and 5, so three Pops give each value
            // once in random order, and the fourth refills the pool.
            for(int _i=_start; _i<=_end; _i++)
            {
                _rnd_list.add(_i);
            }
        }
        // A start above the end gives no values, and nothing is popped.
        if(_rnd_list.size()==0) return;

        // The int cast selects List.remove(int index), which removes and returns the element at
        // the drawn position; an Integer argument would select the remove(Object) overload
        // instead.
        int _w = _rnd_list.remove((int) _rng.next(_rnd_list.size()));
        
        mainGUI.logTo("Randomizer = " + _w);
	}

	/**
	 * Draws with replacement, so repeats can occur, and the Pop pool is left untouched.
	 */
	private void rndPickPerformed(MainGUI mainGUI) {
		ArcRand _rng = mainGUI.getArcRand();
		int _start = Integer.parseInt(_rnd_start.getValue().toString());
		int _end = Integer.parseInt(_rnd_end.getValue().toString());

        // _r counts the values in the range, and start-1 is passed as the offset: bounds 3 and 18
        // give nextDice(1, 16, 2), so a die showing 1 to 16 plus 2 covers 3 to 18.
        int _r = _end-_start+1;
        mainGUI.logTo("Randomizer = " + _rng.nextDice(1, _r, _start-1));
	}

	/**
	 * Dispatches on the text after "roll-". Symbol dice and zero-based dice log their own line and
	 * return early. Fixed formulas and plain dice set _x (dice per roll), _d (sides) and _mod for
	 * the shared loop, and an unmatched name returns without logging.
	 */
	public void quickRollPerformed(ActionEvent _event, MainGUI mainGUI) 
    {
		String _cmd=_event.getActionCommand();
		if(!_cmd.startsWith("roll-"))
		{
			return;
		}
		
		// Five is the length of "roll-".
		String _dice = _cmd.substring(5);

		ArcRand _rng = mainGUI.getArcRand();
		
		// Each early branch and the final loop repeat their roll this many times.
		int _n=Integer.parseInt(_dice_num.getValue().toString());
		int _x=1;
		int _d=0;
		int _mod=0;

		// Matching is case-insensitive on whole strings, so "d6" and "d66" never clash and the
		// order of the branches does not matter.
		if("dF".equalsIgnoreCase(_dice))
		{
			roll_dF_Performed(mainGUI, _n);
			return;
		}
		else
		if("dL".equalsIgnoreCase(_dice))
		{
			roll_dL_Performed(mainGUI, _n);
			return;
		}
		else
		if("dU".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				// Each pass draws one symbol independently, so repeats are expected.
				_sb.append(_UBIQUITY_DICE[(int)_rng.next(_UBIQUITY_DICE.length)]).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else
		if("d66".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				// Each d6 becomes one digit, so 3 then 5 prints as "35"; the dice are not added.
				_sb.append(String.format("%01d%01d",_rng.nextDice(1,6,0),_rng.nextDice(1,6,0))).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else
		if("d666".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				_sb.append(String.format("%01d%01d%01d",_rng.nextDice(1,6,0),_rng.nextDice(1,6,0),_rng.nextDice(1,6,0))).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else
		if("d0".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				// Subtracting one shifts a d10 to 0 to 9, printed as one digit.
				_sb.append(String.format("%01d",_rng.nextDice(1,10,0)-1)).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else
		if("d00".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				// A d100 shifted to 0 to 99 and padded to two digits, so 7 prints as "07".
				_sb.append(String.format("%02d",_rng.nextDice(1,100,0)-1)).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else
		if("d000".equalsIgnoreCase(_dice))
		{
			StringBuilder _sb = new StringBuilder();
			for(int _i=0; _i<_n; _i++) {
				// Likewise 0 to 999, padded to three digits, for example "042".
				_sb.append(String.format("%03d",_rng.nextDice(1,1000,0)-1)).append(" ");
			}
			mainGUI.logTo("Roll "+_n+_dice+" = " + _sb.toString());
			return;
		}
		else 
		if("2d8+2".equalsIgnoreCase(_dice))
		{
			// The modifier is applied once to the total, not to each roll.
			_x=2;
			_d=8;
			_mod=2;
		}
		else 
		if("2d6".equalsIgnoreCase(_dice))
		{
			_x=2;
			_d=6;
		}
		else 
		if("3d6".equalsIgnoreCase(_dice))
		{
			_x=3;
			_d=6;
		}
		else
		if("d4".equalsIgnoreCase(_dice))
		{
			// Plain dice keep _x at 1 and _mod at 0.
			_d=4;
		}
		else
		if("d6".equalsIgnoreCase(_dice))
		{
			_d=6;
		}
		else
		if("d8".equalsIgnoreCase(_dice))
		{
			_d=8;
		}
		else
		if("d10".equalsIgnoreCase(_dice))
		{
			_d=10;
		}
		else
		if("d12".equalsIgnoreCase(_dice))
		{
			_d=12;
		}
		else
		if("d14".equalsIgnoreCase(_dice))
		{
			_d=14;
		}
		else
		if("d16".equalsIgnoreCase(_dice))
		{
			_d=16;
		}
		else
		if("d20".equalsIgnoreCase(_dice))
		{
			_d=20;
		}
		else
		if("d30".equalsIgnoreCase(_dice))
		{
			_d=30;
		}
		else
		if("d100".equalsIgnoreCase(_dice))
		{
			_d=100;
		}
		else
		if("d1000".equalsIgnoreCase(_dice))
		{
			_d=1000;
		}
		else return;
		
		// Starting the sum at _mod adds the modifier once: three rolls of 2d8+2 showing 7, 12 and
		// 9 give S=30, while L=7 and H=12 reflect only the rolls.
		int _sum = _mod;
		int _min = Integer.MAX_VALUE;
		int _max = Integer.MIN_VALUE;
		StringBuilder _sb = new StringBuilder();
		
		for(int _i=0; _i<_n; _i++)
		{
			// Each pass makes one roll of _x dice, so a 3d6 entry is one value, not three.
			int _s = _rng.nextDice(_x, _d, 0);
			_sb.append(String.format("%2d", _s)).append(" ");
			_sum += _s;
			if(_s>_max) {
				_max = _s;
			}
			if(_s<_min) {
				_min = _s;
			}
		}
		
		mainGUI.logTo(String.format("Roll %d×%s -> %s  S=%2d  L=%2d  H=%2d", _n, _dice, _sb.toString(), _sum, _min, _max));
	}

	/**
	 * Six entries, two of each of three symbols, so each symbol has an equal share of the index
	 * range.
	 */
	static String[] _FUDGE_DICE = new String[]{
			"(+)",
			"(-)",
			"( )",
			"(+)",
			"(-)",
			"( )",
	};

	/**
	 * Twelve entries over three symbols in a 7:3:2 ratio; shared by the dL and dX/dL rolls.
	 */
	static String[] _LEYEND_DICE = new String[]{
			"(¤)",
			"(¤)",
			"(¤)",
			"(¤)",
			"(¤)",
			"(¤)",
			"(¤)",
			"(~)",
			"(~)",
			"(~)",
			"(X)",
			"(X)",
	};

	/**
	 * Ten entries, one (B), four blank, four (S) and one (C); read only by the quick "dU" branch.
	 */
	static String[] _UBIQUITY_DICE = new String[]{
			"(B)",
			"( )",
			"( )",
			"( )",
			"( )",
			"(S)",
			"(S)",
			"(S)",
			"(S)",
			"(C)",
	};
}
