/*
 * Draws "A.0" in red with both built-in bitmap fonts onto a white 60x40 image. Every red pixel
 * must lie inside the three character cells starting at (10,10), each cell must get some red, and
 * all other pixels must stay white. The two fonts' inked bounding boxes must differ in size.
 */
package evrirel.textessentials.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BmpFontTest
{
  @Test
  void drawStringSetsPixelsOnlyInItsCells()
  {
    Rectangle[] _ext = new Rectangle[2];
    BmpFont[] _fonts = {BmpFont.default6x11(), BmpFont.default8x16()};
    for(int _f=0; _f<2; _f++)
    {
      int _w = _fonts[_f]._width, _red = Color.RED.getRGB();
      int[] _cells = new int[3];
      BufferedImage _b = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
      _b.createGraphics().fillRect(0, 0, 60, 40);
      _fonts[_f].drawString(_b.createGraphics(), 10, 10, "A.0", Color.RED);
      for(int _x=0; _x<60; _x++)
      {
        for(int _y=0; _y<40; _y++)
        {
          if(_b.getRGB(_x, _y) != _red)
          {
            // -1 is opaque white, the colour the default fillRect left behind.
            assertEquals(-1, _b.getRGB(_x, _y));
            continue;
          }
          assertTrue(_x >= 10 && _x < 10 + 3 * _w && _y >= 10 && _y < 10 + _fonts[_f]._height, _x + "," + _y);
          // The cell index comes from x. With a width of 6, x=17 gives (17-10)/6 = 1.
          _cells[(_x - 10) / _w]++;
          Rectangle _p = new Rectangle(_x, _y, 1, 1);
          // Grows one bounding box per font around all of its red pixels.
          _ext[_f] = _ext[_f] == null ? _p : _ext[_f].union(_p);
        }
      }
      assertTrue(_cells[0] > 0 && _cells[1] > 0 && _cells[2] > 0);
    }
    assertNotEquals(_ext[0].getSize(), _ext[1].getSize());
  }
}
