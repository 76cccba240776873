package evrirel.textessentials.util;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Learns which letter follows each run of tableSize letters in sample words, and makes new words
 * that go on by those runs, so they sound like the sample.
 */
public class Conflux
{
  public static Conflux create()
  {
    return new Conflux();
  }

  /**
   * How often generateWord starts over before it returns what it has.
   */
  static int _TRIES = 100;

  boolean _breakHarder = false;
  int _tableSize = 2;
  int _fudge = 0;
  /**
   * The learnt words; the table is rebuilt from them whenever the table size changes.
   */
  List<String> _words = new Vector<>();
  Map<String, List<Character>> _table = new TreeMap<>();
  /**
   * Runs that start a learnt word, once per word, so common starts are drawn more often.
   */
  List<String> _starts = new Vector<>();
  Set<String> _ends = new HashSet<>();

  public void setBreakHarder(boolean _hard)
  {
    _breakHarder = _hard;
  }

  public void setFudge(int _letters)
  {
    _fudge = _letters;
  }

  public int getTableSize()
  {
    return _tableSize;
  }

  public void setTableSize(int _size)
  {
    _tableSize = _size;
    _table.clear();
    _starts.clear();
    _ends.clear();
    for(String _w : _words)
    {
      if(_w.length() < _size) continue;
      _starts.add(_w.substring(0, _size));
      _ends.add(_w.substring(_w.length() - _size));
      for(int _i=0; _i+_size<_w.length(); _i++)
      {
        _table.computeIfAbsent(_w.substring(_i, _i+_size), _k -> new Vector<>()).add(_w.charAt(_i+_size));
      }
    }
  }

  /**
   * Forgets what was learnt and learns the words of the text, lower-cased.
   */
  public void loadFromString(int _size, String _text)
  {
    _words.clear();
    for(String _w : _text.toLowerCase().split(_breakHarder ? "[^\\p{L}]+" : "\\s+"))
    {
      if(!_w.isEmpty()) _words.add(_w);
    }
    setTableSize(_size);
  }

  public Set<Map.Entry<String, List<Character>>> entrySet()
  {
    return _table.entrySet();
  }

  /**
   * A word that starts as a learnt word starts and goes on by the table. Natural words go past
   * len, by up to the fudge, until they end as a learnt word ends; others have exactly len
   * letters.
   */
  public String generateWord(ArcRand _rng, int _len, boolean _natural)
  {
    StringBuilder _sb = new StringBuilder();
    for(int _try=0; _try<_TRIES && !_starts.isEmpty(); _try++)
    {
      _sb.setLength(0);
      _sb.append(_starts.get(_rng.nextInt(_starts.size())));
      while(true)
      {
        String _run = _sb.substring(_sb.length() - _tableSize);
        if(!_natural && _sb.length() >= _len)
        {
          _sb.setLength(_len);
          return _sb.toString();
        }
        if(_natural && _sb.length() >= _len && _ends.contains(_run)) return _sb.toString();
        if(_natural && _sb.length() >= _len + _fudge) break;
        List<Character> _next = _table.get(_run);
        if(_next == null) break;
        _sb.append(_next.get(_rng.nextInt(_next.size())));
      }
    }
    return _sb.toString();
  }

  /**
   * Adds n words of len letters to words.
   */
  public void generateWords(ArcRand _rng, List<String> _list, int _len, int _n)
  {
    for(int _i=0; _i<_n; _i++) _list.add(generateWord(_rng, _len, false));
  }

  /**
   * A word whose length is drawn from min to max.
   */
  public String toWid(ArcRand _rng, int _min, int _max, boolean _natural)
  {
    return generateWord(_rng, _rng.nextRange(_min, _max), _natural);
  }

  public String toId(ArcRand _rng, String _id, int _len, boolean _natural, long _mask)
  {
    return toId(_rng, _id, _len, _natural, _mask, 16, true);
  }

  /**
   * A word and a catalogue number: id read as hexadecimal, masked and written in radix, joined by
   * "-" or a space.
   */
  public String toId(ArcRand _rng, String _id, int _len, boolean _natural, long _mask, int _radix, boolean _dash)
  {
    String _number = Long.toString(Long.parseLong(_id, 16) & _mask, _radix);
    return generateWord(_rng, _len, _natural) + (_dash ? "-" : " ") + _number;
  }
}
