/*
 * Drives the Dice tab through the Gui helper and checks its log output. The constructor opens the
 * tab and collects its spinners. `set` writes chosen spinners by index, `run` presses a button and
 * returns the log text, and `match`, `in` and `sums` parse that text with regular expressions and
 * check ranges and totals. Each test sets spinners first, then presses buttons many times, because
 * rolls are random and only repeated draws show their bounds or coverage.
 */
package evrirel.textessentials.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import java.awt.Component;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import evrirel.textessentials.Gui;

class DiceTabTest
{
  Gui _g = Gui.start();
  List<JSpinner> _s;

  DiceTabTest()
  {
    _g.menu("Dice");
    Component _t = _g.tab();
    // The spinner list is captured once, here. `set` indexes straight into it, so its order must
    // stay fixed for the life of the test.
    _s = Gui.onEdt(() -> Gui.find(_t, JSpinner.class));
  }

  // Sets the spinners in on-screen order: randomizer from, to; quick count; detail n, d, +; R, K, D.
  void set(int... _v)
  {
    Gui.onEdt(() ->
    {
      // Arguments are index/value pairs, and an odd count reads past the end and throws. For
      // example, `set(0, 1, 1, 4)` sets spinner 0 to 1 and spinner 1 to 4.
      for(int _i=0; _i<_v.length; _i+=2) _s.get(_v[_i]).setValue(_v[_i+1]);
      return null;
    });
  }

  String run(String _button)
  {
    return _g.press(_g.tab(), _button);
  }

  Matcher match(String _re, String _log)
  {
    // The appended newline and `matches()` (not `find()`) require the whole log to be exactly one
    // matching line, so any extra output fails.
    Matcher _m = Pattern.compile(_re + "\n").matcher(_log);
    assertTrue(_m.matches(), _log);
    return _m;
  }

  int in(String _n, int _lo, int _hi)
  {
    int _x = Integer.parseInt(_n);
    assertTrue(_lo <= _x && _x <= _hi, _n);
    return _x;
  }

  // Checks "head -> rolls  S=  L=  H=" against the kept rolls; returns the rolls, dropped ones with "!".
  List<String> sums(String _head, String _log, int _mod, int _lo, int _hi)
  {
    Matcher _m = match(Pattern.quote(_head) + " -> (.*)  S=\\s*(\\d+)  L=\\s*(\\d+)  H=\\s*(\\d+)", _log);
    List<String> _r = List.of(_m.group(1).trim().split("\\s+"));
    // Dropped rolls, marked "!", are left out of the sum, min and max but stay in the returned
    // list. Every kept roll must lie in lo..hi.
    var _k = _r.stream().filter(_x -> !_x.startsWith("!")).mapToInt(_x -> in(_x, _lo, _hi)).summaryStatistics();
    // Sum, min and max are compared as one string so a failure shows all three. The modifier goes
    // into the sum only: kept rolls 5, 9 and 12 with mod 2 need S=28, L=5, H=12.
    assertEquals((_k.getSum() + _mod) + " " + _k.getMin() + " " + _k.getMax(), _m.group(2) + " " + _m.group(3) + " " + _m.group(4));
    return _r;
  }

  @Test
  void randomizer()
  {
    set(0, 1, 1, 4);
    // With the range set to 1..4, every one of 100 Pick results must land in 1..4.
    for(int _i=0; _i<100; _i++) in(match("Randomizer = (-?\\d+)", run("Pick")).group(1), 1, 4);
    for(int _round=0; _round<3; _round++)
    {
      Set<String> _seen = new HashSet<>();
      // Four Pops in a round must give four distinct values, so each of 1..4 appears exactly once
      // per round. This is checked over three rounds.
      for(int _i=0; _i<4; _i++) _seen.add(match("Randomizer = ([1-4])", run("Pop")).group(1));
      assertEquals(4, _seen.size());
    }
    run("Pop");
    set(0, 10, 1, 11);
    // `substring(13)` drops the 13-character "Randomizer = " prefix and keeps the value with its
    // newline. Sorting lets the two Pops after the range change come out in either order.
    assertEquals(List.of("10\n", "11\n"), Stream.of(run("Pop"), run("Pop")).map(_x -> _x.substring(13)).sorted().toList());
  }

  @Test
  void quickDice()
  {
    set(2, 3);
    String[][] _faces = {{"d66", "[1-6]{2}"}, {"d00", "\\d\\d"}, {"dF", "\\([-+ ]\\)"}, {"dU", "\\([BSC ]\\)"}, {"dL", "\\([\u00a4~X]\\)"}};
    for(int _i=0; _i<20; _i++)
    {
      // The quick count is 3, so d6 must list three rolls in 1..6 with no modifier.
      assertEquals(3, sums("Roll 3\u00d7d6", run("d6"), 0, 1, 6).size());
      assertEquals(3, sums("Roll 3\u00d72d8+2", run("2d8+2"), 2, 2, 16).size());
      // Face dice print symbols, not totals. Each must show exactly three tokens of its face
      // pattern, each followed by a space.
      for(String[] _f : _faces) match("Roll 3" + _f[0] + " = (" + _f[1] + " ){3}", run(_f[0]));
    }
  }

  @Test
  void detailFudgeLeyenda()
  {
    set(3, 2, 4, 6, 5, 1);
    for(int _i=0; _i<30; _i++)
    {
      // 2d6+1 must total between 3 (2+1) and 13 (12+1).
      in(match("Dice 2d6\\+1 = (\\d+)", run("Roll")).group(1), 3, 13);
      match("Roll 4dF = (\\([-+ ]\\) ){4}", run("4dF"));
      // The difference of two d4 rolls is printed signed and must stay in -3..3.
      in(match("Roll d4-d4 = ([-+]\\d)", run("d4-d4")).group(1), -3, 3);
      in(match("Roll d6/dL = (\\d+) \\([\u00a4~X]\\)", run("d6/dL")).group(1), 1, 6);
    }
  }

  @Test
  void rollAndKeep()
  {
    set(6, 4, 7, 2, 8, 6);
    for(int _i=0; _i<40; _i++)
    {
      boolean _high = _i % 2 == 0;
      List<String> _r = sums("Roll 4k2\u00d7d6", run(_high ? "R/K High" : "R/K Low"), 0, 1, 6);
      assertEquals(4, _r.size());
      List<Integer> _v = _r.stream().map(_x -> in(_x.replace("!", ""), 1, 6)).toList();
      // Rolls are logged in ascending order, dropped ones included.
      assertEquals(_v.stream().sorted().toList(), _v);
      // With four rolled and two kept, High drops the two smallest, so the first two carry "!".
      // Low drops the two largest, so the last two do.
      for(int _k=0; _k<4; _k++) assertEquals(_high == _k < 2, _r.get(_k).startsWith("!"), _r.toString());
    }
  }
}
