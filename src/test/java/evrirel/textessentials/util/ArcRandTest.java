/*
 * Draws 5000 times from each ArcRand method and checks the values seen: `next(3)` gives exactly
 * 0..2, `nextDice(2,3,1)` gives exactly 3..7, and `nextRange(-1,1)` gives exactly -1..1. Every
 * `next16` draw must stay in 0..0xFFFF.
 */
package evrirel.textessentials.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ArcRandTest
{
  @Test
  void drawsStayInBoundsAndReachBothEnds()
  {
    ArcRand _rng = ArcRand.create();
    Set<Long> _next = new TreeSet<>();
    Set<Integer> _dice = new TreeSet<>();
    Set<Integer> _range = new TreeSet<>();
    Set<Integer> _high = new TreeSet<>();
    for(int _i=0; _i<5000; _i++)
    {
      _next.add(_rng.next(3));
      _dice.add(_rng.nextDice(2, 3, 1));
      _range.add(_rng.nextRange(-1, 1));
      int _v = _rng.next16();
      assertTrue(_v >= 0 && _v <= 0xFFFF);
      // Collecting the high byte shows whether `next16` reaches both ends; it must include 0 and
      // 255.
      _high.add(_v >> 8);
    }
    assertEquals(Set.of(0L, 1L, 2L), _next);
    assertEquals(Set.of(3, 4, 5, 6, 7), _dice);
    assertEquals(Set.of(-1, 0, 1), _range);
    assertTrue(_high.contains(0) && _high.contains(255));
  }
}
