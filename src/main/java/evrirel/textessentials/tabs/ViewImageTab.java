/*
 * Shows a raster image in a scrollable tab, with zoom and an optional overlay drawn on top.
 * handleLoad lets the user pick a file using filters built from ImageIO's reader suffixes.
 * makeView reads the file into iImage, and handleLoad adds the tab to the main window's second
 * tabbed pane. The zoom buttons and Refresh call updateView, which copies iImage and has
 * updateGrid draw lines and labels on that copy at full resolution. It then scales the copy into
 * the shared icon. The overlay controls are read only when a redraw runs.
 */
package evrirel.textessentials.tabs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import evrirel.textessentials.MainGUI;
import evrirel.textessentials.ui.BmpFont;

public class ViewImageTab extends JPanel
{
	private final JComboBox<String> _lbl_combo;
	private final JComboBox<String> _fnt_combo;
	JComboBox<String> _ovrl_combo;
	JSpinner _ynum;
	JSpinner _xnum;
	JScrollPane iScrollPanel;
	JPanel hPanel;
	ImageIcon iIcon;
	JLabel iArea;
	/**
	 * Loaded image, left unmodified; each redraw starts from a fresh copy, so overlays never pile
	 * up.
	 */
	BufferedImage iImage;
	/**
	 * Zoom as a percentage of the original size, where 100 is 1:1. Each In multiplies it by 1.1
	 * (100, 110, 121) and each Out divides it by 1.1. It stays at Java's default 0 until an image
	 * is loaded.
	 */
	float iScale;

	Color _gridColor = Color.BLACK;
	Color _labelColor = Color.BLACK;

	static String _TYPE_GRID = "Grid";
	static String _TYPE_MAJOR_MINOR_SQUARE = "Major/Minor Square";
	static String _TYPE_ISOMETRIC = "Isometric";

	static String _LBL_AN = "A.n";
	static String _LBL_XY = "X.Y";
	static String _LBL_NNMM = "NNMM";

	static BmpFont _b6x11FONT = BmpFont.default6x11();
	static BmpFont _b6x12FONT = BmpFont.default6x12();
	static BmpFont _b7x12FONT = BmpFont.mc6847_7x12();
	static BmpFont _b8x8FONT = BmpFont.default8x8();
	static BmpFont _b8x12FONT = BmpFont.tf8x12();
	static BmpFont _b8x14FONT = BmpFont.default8x14();
	static BmpFont _b8x16FONT = BmpFont.default8x16();

	static String _FNT_6x11 = "Font-6x11";
	static String _FNT_6x12 = "Font-6x12";
	static String _FNT_7x12 = "Font-7x12";
	static String _FNT_8x8 = "Font-8x8";
	static String _FNT_8x12 = "Font-8x12";
	static String _FNT_8x14 = "Font-8x14";
	static String _FNT_8x16 = "Font-8x16";

	public static ViewImageTab create(final MainGUI _mainGUI)
    {
		return new ViewImageTab(_mainGUI);
	}

	public ViewImageTab(final MainGUI _mainGUI)
	{
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.hPanel = new JPanel();
		this.hPanel.setLayout(new BoxLayout(hPanel,BoxLayout.X_AXIS));

		JPanel xPanel = new JPanel();
		xPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Zoom"));
		xPanel.add(new JButton(new AbstractAction("In")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				iScale *= 1.1f;
				updateView();
			}
		}));
		xPanel.add(new JButton(new AbstractAction("Out")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				iScale /= 1.1f;
				updateView();
			}
		}));
		xPanel.add(new JButton(new AbstractAction("1:1")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				iScale = 100f;
				updateView();
			}
		}));
		this.hPanel.add(xPanel);

		xPanel = new JPanel();
		xPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Overlay"));

		_ovrl_combo = new JComboBox<String>();
		_ovrl_combo.setMinimumSize(new Dimension(150, MainGUI._BHEIGHT));
		_ovrl_combo.setMaximumSize(new Dimension(150, MainGUI._BHEIGHT));
		_ovrl_combo.setSize(new Dimension(150, MainGUI._BHEIGHT));
		_ovrl_combo.setPreferredSize(new Dimension(150, MainGUI._BHEIGHT));
		_ovrl_combo.addItem("No Grid");
		_ovrl_combo.addItem(_TYPE_GRID);
		_ovrl_combo.addItem(_TYPE_MAJOR_MINOR_SQUARE);
		_ovrl_combo.addItem(_TYPE_ISOMETRIC);
		xPanel.add(_ovrl_combo);

		xPanel.add(Box.createVerticalStrut(20));
		// Overlay spacing in pixels. For Major/Minor Square, the first spinner is the major cell
		// size and the second is the number of divisions per cell. A 0 in either suppresses the
		// overlay.
		_xnum = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		_xnum.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_xnum.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_xnum.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_xnum.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		xPanel.add(_xnum);
		xPanel.add(new JLabel(":"));
		_ynum = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		_ynum.setSize(new Dimension(50, MainGUI._BHEIGHT));
		_ynum.setPreferredSize(new Dimension(50, MainGUI._BHEIGHT));
		_ynum.setMinimumSize(new Dimension(50, MainGUI._BHEIGHT));
		_ynum.setMaximumSize(new Dimension(50, MainGUI._BHEIGHT));
		xPanel.add(_ynum);

		xPanel.add(Box.createVerticalStrut(20));
		// Picking a colour does not redraw; it takes effect on the next zoom or Refresh. Cancelling
		// keeps the colour.
		xPanel.add(new JButton(new AbstractAction("GCol")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				_gridColor = Objects.requireNonNullElse(JColorChooser.showDialog(ViewImageTab.this, "Choose Grid Color", _gridColor), _gridColor);
			}
		}));

		xPanel.add(Box.createVerticalStrut(20));
		_lbl_combo = new JComboBox<String>();
		_lbl_combo.setMinimumSize(new Dimension(100, MainGUI._BHEIGHT));
		_lbl_combo.setMaximumSize(new Dimension(100, MainGUI._BHEIGHT));
		_lbl_combo.setSize(new Dimension(100, MainGUI._BHEIGHT));
		_lbl_combo.setPreferredSize(new Dimension(100, MainGUI._BHEIGHT));
		_lbl_combo.addItem("No Labels");
		_lbl_combo.addItem(_LBL_AN);
		_lbl_combo.addItem(_LBL_XY);
		_lbl_combo.addItem(_LBL_NNMM);
		xPanel.add(_lbl_combo);

		// Item texts must match the _FNT_ constants (case aside), because drawString maps the
		// selected text back to a bitmap font.
		_fnt_combo = new JComboBox<String>();
		_fnt_combo.addItem(_FNT_6x11);
		_fnt_combo.addItem(_FNT_6x12);
		_fnt_combo.addItem(_FNT_7x12);
		_fnt_combo.addItem(_FNT_8x8);
		_fnt_combo.addItem(_FNT_8x12);
		_fnt_combo.addItem(_FNT_8x14);
		_fnt_combo.addItem(_FNT_8x16);
		xPanel.add(_fnt_combo);

		xPanel.add(Box.createVerticalStrut(20));
		xPanel.add(new JButton(new AbstractAction("LCol")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				_labelColor = Objects.requireNonNullElse(JColorChooser.showDialog(ViewImageTab.this, "Choose Label Color", _labelColor), _labelColor);
			}
		}));

		xPanel.add(Box.createVerticalStrut(20));
		xPanel.add(new JButton(new AbstractAction("Refresh")
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				updateView();
			}
		}));

		this.hPanel.add(xPanel);

		add(this.hPanel);

		this.iIcon = new ImageIcon();
		this.iArea = new JLabel(this.iIcon);
		this.iScrollPanel = new JScrollPane(this.iArea);
		this.iScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.iScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(this.iScrollPanel);

		// The filters are static and built only by the first tab constructed; later tabs reuse
		// them.
		if(_exts==null)
		{
			ImageIO.scanForPlugins();
			String[] _suf = ImageIO.getReaderFileSuffixes();
			_exts = new FileNameExtensionFilter[_suf.length+1];
			for(int _i=0;_i<_suf.length;_i++)
			{
				_exts[_i] = new FileNameExtensionFilter(_suf[_i].toUpperCase()+" Images (*."+_suf[_i]+")",_suf[_i].toLowerCase(), _suf[_i].toUpperCase());
			}
			// The last slot combines every suffix, and handleLoad relies on it being last.
			_exts[_suf.length] = new FileNameExtensionFilter("All Images", _suf);
		}
	}

	static FileNameExtensionFilter[] _exts = null;

	public void handleLoad(final MainGUI _mainGUI)
	{
		JFileChooser _j = new JFileChooser();
		_j.setCurrentDirectory(_mainGUI.getLastDirFromConfig());
		// A File stored as a client property overrides the configured directory, so the chooser
		// opens beside that file.
		File _file = (File) this.getClientProperty(File.class);
		if(_file!=null)
		{
			_j.setCurrentDirectory(_file.getParentFile());
		}
		_j.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Each filter is also made current in turn, so the last one, All Images, is selected when
		// the dialog opens.
		for(FileNameExtensionFilter _f: _exts)
		{
			_j.addChoosableFileFilter(_f);
			_j.setFileFilter(_f);
		}
		int _opt = _j.showOpenDialog(this);
		if(_opt == JFileChooser.APPROVE_OPTION)
		{
			// open file
			this.makeView(_mainGUI, _j.getSelectedFile());
			// makeView only queues the read with invokeLater, so the tab is named and added before
			// the image has been read.
			_mainGUI.setLastDirToConfig(_j.getSelectedFile().getParentFile());
			this.setName(_j.getSelectedFile().getName());
			_mainGUI._tabbedPane2.addTab(this.getName(), this);
			_mainGUI._tabbedPane2.repaint();
		}
	}

	void makeView(MainGUI _mainGUI, File _file)
	{
		// Any exception while reading is dropped, which leaves the previous image and scale as
		// they were.
		SwingUtilities.invokeLater(()->
		{
			try
			{
				this.iImage = ImageIO.read(_file);
				this.iIcon.setImage(this.iImage);
				this.iScale = 100;
			}
			catch (Exception e)
			{
			}
		});
	}

	private void updateView()
	{
		// Before any image is loaded, iImage is null and the first line throws; the swallowed
		// exception leaves the view unchanged.
		SwingUtilities.invokeLater(()->
		{
			try
			{
				// A 640x480 image at iScale 110 gives 704x528. The cast truncates, so at 121 a
				// width of 640 becomes 774 (from 774.4).
				int _width = (int) ((this.iImage.getWidth() * iScale) / 100f);
				int _height = (int) ((this.iImage.getHeight() * iScale) / 100f);
				// The overlay is drawn at the image's own resolution and scaled afterwards, so
				// line widths and label pixels scale along with the image.
				BufferedImage _copy = deepCopy(this.iImage);
				this.updateGrid(_copy);
				this.iIcon.setImage(_copy.getScaledInstance(_width,_height, Image.SCALE_SMOOTH));
				// The label's preferred size follows the icon, so the scroll pane must lay out
				// again before the viewport moves.
				this.iArea.revalidate();
				// Puts the viewport's top-left corner at the middle of the scaled image, for
				// example (352,264) for a 704x528 icon.
				this.iScrollPanel.getViewport().setViewPosition(new Point(this.iIcon.getIconWidth()/2, this.iIcon.getIconHeight()/2));
				this.iScrollPanel.repaint();
			}
			catch (Exception e)
			{
			}
		});
	}

	static float[] _BASE_DASH = new float[] { 2.0f, 2.0f };
	/**
	 * Draws the overlay chosen in the combo onto the image in place. No Grid matches no branch and
	 * leaves the image unchanged, and labels are drawn only for Grid and Major/Minor Square.
	 */
	private void updateGrid(BufferedImage _copy)
	{
		int _width = _copy.getWidth();
		int _height = _copy.getHeight();
		int _xp = Integer.parseInt(_xnum.getValue().toString());
		int _yp = Integer.parseInt(_ynum.getValue().toString());

		// a zero spacing would never advance the grid loops
		if(_xp <= 0 || _yp <= 0)
		{
			return;
		}

		Graphics2D _g = (Graphics2D)_copy.getGraphics();
		if(_TYPE_GRID.equalsIgnoreCase(_ovrl_combo.getSelectedItem().toString()))
		{
			_g.setPaint(_gridColor);
			Stroke _s = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f);
			_g.setStroke(_s);

			// Lines fall at multiples of the spacing, starting at 0: a 32-pixel spacing over a
			// 100-pixel width gives x = 0, 32, 64 and 96.
			for(int _i=0;_i<_width;_i+=_xp)
			{
				_g.drawLine(_i,0,_i,_height-1);
			}
			for(int _i=0;_i<_height;_i+=_yp)
			{
				_g.drawLine(0,_i,_width-1,_i);
			}

			if(_LBL_AN.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_xp)
				{
					for(int _i=0;_i<_height;_i+=_yp)
					{
						// The column letter wraps after Z. With 32-pixel cells, the cell at x=64,
						// y=96 is column 2, row 3, giving C.3, and column 26 shows A again. Labels
						// sit 2 pixels inside each cell's top-left corner.
						drawString(_g, _j+2, _i+2, String.format("%c.%d", (char)(65+(_j / _xp % 26)), (_i / _yp)), _labelColor);
					}
				}
			}
			else if(_LBL_XY.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_xp)
				{
					for(int _i=0;_i<_height;_i+=_yp)
					{
						drawString(_g, _j+2, _i+2, String.format("%d.%d", (_j / _xp), (_i / _yp)), _labelColor);
					}
				}
			}
			else if(_LBL_NNMM.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_xp)
				{
					for(int _i=0;_i<_height;_i+=_yp)
					{
						// Each index is zero-padded to two digits, so the cell above gives 0203;
						// indices above 99 make the text wider.
						drawString(_g, _j+2, _i+2, String.format("%02d%02d", (_j / _xp), (_i / _yp)), _labelColor);
					}
				}
			}
		}
		else if(_TYPE_ISOMETRIC.equalsIgnoreCase(_ovrl_combo.getSelectedItem().toString()))
		{
			// Sizes the diagonals so they cross the whole image. It takes the larger cell count on
			// either axis and multiplies it back by each spacing, which keeps the slope at
			// _yp/_xp. For 640x480 with spacings 32 and 16, the counts are 21 and 31, the larger
			// is 31, and the lengths become 992 by 496.
			int _xs = (_width/_xp)+1;
			int _ys = (_height/_yp)+1;
			_xs = _xs > _ys ? _xs : _ys;
			_ys = _xs;
			_xs *= _xp;
			_ys *= _yp;

			_g.setPaint(_gridColor);
			_g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, _BASE_DASH, 0.0f));
			for(int _i=0;_i<_width;_i+=_xp)
			{
				_g.drawLine(_i,0,_i+_xs,_ys);
			}
			// Rows run to twice the height because the rising lines that start below the image are
			// needed to cover its lower-right part.
			for(int _i=0;_i<_height*2;_i+=_yp)
			{
				_g.drawLine(0,_i,_xs,_i-_ys);
				_g.drawLine(0,_i,_xs,_i+_ys);
			}

		}
		else if(_TYPE_MAJOR_MINOR_SQUARE.equalsIgnoreCase(_ovrl_combo.getSelectedItem().toString()))
		{
			// With a major size of 100 and 4 divisions, the minor step is 25 pixels.
			int _step = (_xp / _yp);
			// More divisions than pixels leave a step of 0, which would never advance the loops.
			if(_step <= 0)
			{
				_g.dispose();
				return;
			}
			// Minor lines are dashed and brighter, and are drawn first so the solid major lines
			// land on top.
			_g.setPaint(_gridColor.brighter());
			_g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, _BASE_DASH, 0.0f));

			for(int _i=0;_i<_width;_i+=_step)
			{
				_g.drawLine(_i,0,_i,_height-1);
			}
			for(int _i=0;_i<_height;_i+=_step)
			{
				_g.drawLine(0,_i,_width-1,_i);
			}

			_g.setPaint(_gridColor);
			_g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f ));

			for(int _i=0;_i<_width;_i+=_xp)
			{
				_g.drawLine(_i,0,_i,_height-1);
			}
			// Major rows also use the first spinner, which keeps major cells square.
			for(int _i=0;_i<_height;_i+=_xp)
			{
				_g.drawLine(0,_i,_width-1,_i);
			}

			if(_LBL_AN.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_step)
				{
					for(int _i=0;_i<_height;_i+=_step)
					{
						// At a major corner, where both coordinates are multiples of the major
						// size, the major cell's label is added at the top-left.
						if((_j % _xp) == 0 && (_i % _xp) == 0)
						{
							// With step 25 and 4 divisions, x=200 is minor column 8 and so major
							// column 2, giving C; y=100 is major row 1, so the label is C.1.
							drawString(_g, _j + 2, _i + 2, String.format("%c.%d", (char) (65 + (_j / _step / _yp % 26)), (_i /_step / _yp)), _labelColor);
						}
						// Every minor cell gets its index within its major cell, placed 16 pixels
						// above the next minor line: x=225 is minor column 9, and 9 % 4 = 1 gives
						// B.
						drawString(_g, _j + 2, _i+_step-16, String.format("%c.%d", (char) (65 + ((_j / _step) % _yp % 26)), (_i /_step % _yp)), _labelColor);
					}
				}
			}
			else if(_LBL_XY.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_step)
				{
					for(int _i=0;_i<_height;_i+=_step)
					{
						if((_j % _xp) == 0 && (_i % _xp) == 0)
						{
							drawString(_g, _j + 2, _i + 2, String.format("%d.%d", (_j / _step / _yp), (_i /_step / _yp)), _labelColor);
						}
						drawString(_g, _j + 2, _i+_step-16, String.format("%d.%d", ((_j / _step) % _yp), (_i /_step % _yp)), _labelColor);
					}
				}
			}
			else if(_LBL_NNMM.equalsIgnoreCase(_lbl_combo.getSelectedItem().toString()))
			{
				for(int _j=0;_j<_width;_j+=_step)
				{
					for(int _i=0;_i<_height;_i+=_step)
					{
						if((_j % _xp) == 0 && (_i % _xp) == 0)
						{
							drawString(_g, _j + 2, _i + 2, String.format("%02d%02d", (_j / _step / _yp), (_i /_step / _yp)), _labelColor);
						}
						drawString(_g, _j + 2, _i+_step-16, String.format("%02d%02d", ((_j / _step) % _yp), (_i /_step % _yp)), _labelColor);
					}
				}
			}
		}


		// Releases the graphics context obtained above; the early return for a zero step disposes
		// it itself.
		_g.dispose();
	}

	Map<String, Font> _fonts = new HashMap<>();

	private void drawString(Graphics2D _g, int _x, int _y, String _string, Color _col)
	{
		BmpFont _bFONT = null;
		String _fn = _fnt_combo.getSelectedItem().toString();
		if(_FNT_6x11.equalsIgnoreCase(_fn))
		{
			_bFONT = _b6x11FONT;
		}
		else if(_FNT_6x12.equalsIgnoreCase(_fn))
		{
			_bFONT = _b6x12FONT;
		}
		else if(_FNT_7x12.equalsIgnoreCase(_fn))
		{
			_bFONT = _b7x12FONT;
		}
		else if(_FNT_8x8.equalsIgnoreCase(_fn))
		{
			_bFONT = _b8x8FONT;
		}
		else if(_FNT_8x12.equalsIgnoreCase(_fn))
		{
			_bFONT = _b8x12FONT;
		}
		else if(_FNT_8x14.equalsIgnoreCase(_fn))
		{
			_bFONT = _b8x14FONT;
		}
		else if(_FNT_8x16.equalsIgnoreCase(_fn))
		{
			_bFONT = _b8x16FONT;
		}
		if(_bFONT != null)
		{
			_bFONT.drawString(_g,_x,_y,_string,_col);
		}
		else
		{
			// Reached only when the selected text matches no bitmap font name. That text is then
			// used as an AWT font family, bold, at 12 points, and cached in _fonts.
			if(!_fonts.containsKey(_fn))
			{
				_fonts.put(_fn, new Font(_fn, Font.BOLD, 12));
			}
			// These hints stay set on the shared graphics context for all later drawing on this
			// copy.
			_g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			_g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			_g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);

			_g.setColor(_col);
			_g.setFont(_fonts.get(_fn));
			// AWT places text by its baseline, so adding the 12-point size puts the text below _y
			// instead of above it.
			_g.drawString(_string, _x, _y+12);
		}
	}

	/**
	 * Creates an independent copy of the given image with the same color model and a copied raster.
	 */
	static BufferedImage deepCopy(BufferedImage bi)
	{
		ColorModel cm = bi.getColorModel();
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		// copyData(null) allocates a new raster covering the whole image, so drawing on the result
		// leaves the source pixels alone.
		WritableRaster raster = bi.copyData(null);
		return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	}
}
