package evrirel.textessentials.ldata;

import java.io.FilterReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lombok.SneakyThrows;

import evrirel.textessentials.util.CustomStreamTokenizer;

/**
 * Reads ldata text: entries "key = value" (or "key : value"), each optionally followed by ',' or
 * ';'. A value is a string (a bare word or quoted text) or a list "[ value, ... ]" with optional
 * commas. '#' and '//' start comments.
 */
public class LdataUtil
{
  /**
   * The entries in file order, strings as String and lists as List. Malformed text throws an
   * IllegalArgumentException naming the line.
   */
  @SneakyThrows
  public static Object loadFrom(Reader _reader)
  {
    // The last character read tells whether a quoted token ended at its closing quote.
    int[] _last = { 0 };
    CustomStreamTokenizer _st = new CustomStreamTokenizer(new FilterReader(_reader)
    {
      @Override
      @SneakyThrows
      public int read()
      {
        return _last[0] = super.read();
      }
    });
    _st.resetSyntax();
    _st.wordChars(0x21, 0xff);
    _st.whitespaceChars(0, 0x20);
    for(char _c : "=:[],;/".toCharArray()) _st.ordinaryChar(_c);
    _st.commentChar('#');
    _st.slashSlashComments(true);
    _st.quoteChar('"');
    _st.quoteChar('\'');

    Map<String, Object> _map = new LinkedHashMap<>();
    while(_st.nextToken() != StreamTokenizer.TT_EOF)
    {
      String _key = readString(_st, _last[0]);
      if(_st.nextToken() != '=' && _st.ttype != ':')
      {
        throw error(_st, "'=' expected after " + _key);
      }
      _st.nextToken();
      _map.put(_key, readValue(_st, _last));
      if(_st.nextToken() != ',' && _st.ttype != ';') _st.pushBack();
    }
    return _map;
  }

  @SneakyThrows
  private static Object readValue(CustomStreamTokenizer _st, int[] _last)
  {
    if(_st.ttype != '[') return readString(_st, _last[0]);
    List<Object> _list = new Vector<>();
    while(_st.nextToken() != ']')
    {
      if(_st.ttype == StreamTokenizer.TT_EOF) throw error(_st, "unclosed list");
      if(_st.ttype != ',') _list.add(readValue(_st, _last));
    }
    return _list;
  }

  private static String readString(CustomStreamTokenizer _st, int _last)
  {
    if(_st.ttype == '"' || _st.ttype == '\'')
    {
      if(_last != _st.ttype) throw error(_st, "unclosed quote");
      return _st.tokenAsString();
    }
    if(_st.ttype == StreamTokenizer.TT_WORD) return _st.tokenAsString();
    throw error(_st, "value expected");
  }

  private static IllegalArgumentException error(CustomStreamTokenizer _st, String _message)
  {
    return new IllegalArgumentException(_message + " at line " + _st.lineno());
  }
}
