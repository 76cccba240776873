package evrirel.textessentials.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * A bitmap font: a fixed cell and, for each printable ASCII character, the pixels of Java's
 * logical Monospaced font drawn into a cell of that size.
 */
public class BmpFont
{
  private static final Map<String, BmpFont> _made = new HashMap<>();

  public static BmpFont default6x11() { return of(6, 11); }
  public static BmpFont default6x12() { return of(6, 12); }
  public static BmpFont mc6847_7x12() { return of(7, 12); }
  public static BmpFont default8x8() { return of(8, 8); }
  public static BmpFont tf8x12() { return of(8, 12); }
  public static BmpFont default8x14() { return of(8, 14); }
  public static BmpFont default8x16() { return of(8, 16); }

  /**
   * Each size is made once.
   */
  private static synchronized BmpFont of(int _width, int _height)
  {
    return _made.computeIfAbsent(_width + "x" + _height, _k -> create(_width, _height));
  }

  public static BmpFont create(int _width, int _height)
  {
    return new BmpFont(_width, _height);
  }

  final int _width;
  final int _height;
  /**
   * The characters ' ' to '~' side by side, one cell each; a set pixel is white.
   */
  final BufferedImage _glyphs;

  public BmpFont(int _width, int _height)
  {
    this._width = _width;
    this._height = _height;
    _glyphs = new BufferedImage(_width * 95, _height, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D _g = _glyphs.createGraphics();
    // The largest size whose line height and character width fit the cell.
    int _size = _height;
    FontMetrics _fm;
    do
    {
      _g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, _size--));
      _fm = _g.getFontMetrics();
    }
    while(_size > 1 && (_fm.getAscent() + _fm.getDescent() > _height || _fm.charWidth('W') > _width));
    _g.setColor(Color.WHITE);
    for(char _c = ' '; _c <= '~'; _c++)
    {
      _g.setClip((_c - ' ') * _width, 0, _width, _height);
      _g.drawString(String.valueOf(_c), (_c - ' ') * _width, _fm.getAscent());
    }
    _g.dispose();
  }

  /**
   * Plots the set pixels of each character in the colour, the first cell's top-left corner at
   * (x, y), each next character one cell to the right. Characters outside ' ' to '~' are left
   * blank.
   */
  public void drawString(Graphics2D _g, int _x, int _y, String _text, Color _color)
  {
    _g.setColor(_color);
    for(int _k=0; _k<_text.length(); _k++)
    {
      int _c = _text.charAt(_k) - ' ';
      if(_c < 0 || _c >= 95) continue;
      for(int _py=0; _py<_height; _py++)
      {
        for(int _px=0; _px<_width; _px++)
        {
          if((_glyphs.getRGB(_c * _width + _px, _py) & 0xffffff) != 0)
          {
            _g.fillRect(_x + _k * _width + _px, _y + _py, 1, 1);
          }
        }
      }
    }
  }
}
