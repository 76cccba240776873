package evrirel.textessentials.util;

/**
 * The program's random source: draws from an arcfour (RC4) keystream, keyed once from the clock
 * when it is made. Every draw is unbiased, rejecting the values that would favour low results.
 */
public class ArcRand
{
  public static ArcRand create()
  {
    return new ArcRand();
  }

  private final int[] _s = new int[256];
  private int _i = 0;
  private int _j = 0;

  public ArcRand()
  {
    long _seed = System.nanoTime() ^ System.currentTimeMillis();
    for(int _k=0;_k<256;_k++) _s[_k] = _k;
    // Key schedule over the 8 bytes of the seed, repeated.
    for(int _k=0, _j2=0;_k<256;_k++)
    {
      _j2 = (_j2 + _s[_k] + (int) ((_seed >>> ((_k % 8) * 8)) & 0xff)) & 0xff;
      swap(_k, _j2);
    }
    // The first bytes of an arcfour stream leak the key, so they are dropped.
    for(int _k=0;_k<3072;_k++) nextByte();
  }

  private void swap(int _a, int _b)
  {
    int _t = _s[_a];
    _s[_a] = _s[_b];
    _s[_b] = _t;
  }

  private synchronized int nextByte()
  {
    _i = (_i + 1) & 0xff;
    _j = (_j + _s[_i]) & 0xff;
    swap(_i, _j);
    return _s[(_s[_i] + _s[_j]) & 0xff];
  }

  /**
   * 63 random bits.
   */
  private synchronized long next63()
  {
    long _v = 0;
    for(int _k=0;_k<8;_k++) _v = (_v << 8) | nextByte();
    return _v >>> 1;
  }

  /**
   * 0 to n-1. Draws at or above the largest multiple of n are drawn again, so each result is
   * equally likely.
   */
  public long next(int n)
  {
    long _limit = Long.MAX_VALUE - (Long.MAX_VALUE % n);
    long _v;
    do
    {
      _v = next63();
    }
    while(_v >= _limit);
    return _v % n;
  }

  public int nextInt(int n)
  {
    return (int) next(n);
  }

  /**
   * 0 to 65535.
   */
  public int next16()
  {
    return (int) next(65536);
  }

  /**
   * The sum of num rolls of 1 to die, plus mod.
   */
  public int nextDice(int num, int die, int mod)
  {
    int _sum = mod;
    for(int _k=0;_k<num;_k++) _sum += 1 + nextInt(die);
    return _sum;
  }

  /**
   * min to max, both included.
   */
  public int nextRange(int min, int max)
  {
    return min + nextInt(max - min + 1);
  }
}
