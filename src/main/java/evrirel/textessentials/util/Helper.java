package evrirel.textessentials.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.google.common.primitives.Ints;
import lombok.SneakyThrows;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Static helpers shared by the tabs.
 */
public class Helper
{
  /**
   * The font of the editors and the text view.
   */
  public static Font createEditFont()
  {
    return new Font(Font.MONOSPACED, Font.PLAIN, 12);
  }

  @SneakyThrows
  private static DocumentBuilder createBuilder()
  {
    DocumentBuilderFactory _dbf = DocumentBuilderFactory.newInstance();
    _dbf.setNamespaceAware(true);
    // A DOCTYPE names its DTD on the web; it is not fetched.
    _dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return _dbf.newDocumentBuilder();
  }

  /**
   * Parses the XML file, throwing on malformed input.
   */
  @SneakyThrows
  public static Document xmlToDoc(File _file)
  {
    return createBuilder().parse(_file);
  }

  /**
   * Parses the XML text, throwing on malformed input.
   */
  @SneakyThrows
  public static Document xmlToDoc(String _xml)
  {
    return createBuilder().parse(new InputSource(new StringReader(_xml)));
  }

  private static Set<String> _installed = null;

  /**
   * CSS generic families and the logical fonts they map to.
   */
  private static final Map<String, String> _GENERIC = Map.of(
    "serif", Font.SERIF,
    "sans-serif", Font.SANS_SERIF,
    "monospace", Font.MONOSPACED);

  /**
   * The first installed family of the list (generic names map to logical fonts), else the logical
   * serif font, in the asked style and size.
   */
  public static synchronized Font createDefaultFont(String[] _families, boolean _bold, boolean _italic, float _size)
  {
    if(_installed == null)
    {
      _installed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
      _installed.addAll(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    }
    String _name = Font.SERIF;
    for(String _f : _families)
    {
      String _family = _f.trim();
      if(_GENERIC.containsKey(_family.toLowerCase()))
      {
        _name = _GENERIC.get(_family.toLowerCase());
        break;
      }
      if(_installed.contains(_family))
      {
        _name = _family;
        break;
      }
    }
    int _style = (_bold ? Font.BOLD : 0) | (_italic ? Font.ITALIC : 0);
    return new Font(_name, _style, 1).deriveFont(_size);
  }

  public static List<Integer> toList(int... _values)
  {
    return Ints.asList(_values);
  }
}
