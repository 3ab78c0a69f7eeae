package unnamed;

import java.util.Random;

/**
 * Xorshift generator with shifts 21, 35 and 4. It overrides next, so methods inherited from Random
 * draw from it too.
 */
public class FastRandom extends Random
{

    private long seed;

    /**
     * Initialises a random sequence based on the System Time.
     */
    public FastRandom()
    {
        this(System.currentTimeMillis());
    }

    /**
     * Initialises a random sequence based on a seed.
     *
     * @param seed The seed
     */
    public FastRandom(long seed)
    {
        // A seed of 0 stays 0 on every step, so every value drawn is 0.
        setSeed(seed);
    }

    @Override
    protected int next(int numberOfBits)
    {
        if (numberOfBits <= 0)
        {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }

        // Keeps the low numberOfBits bits of the next value. For 32 the mask is 0xFFFFFFFF.
        return (int) (nextLong() & ((1L << numberOfBits) - 1L));
    }

    /**
     * @see java.util.Random#nextDouble()
     */
    @Override
    public double nextDouble()
    {
        // Joins 26 and 27 random bits into a 53-bit integer and divides by 2^53, giving a value in
        // [0, 1).
        return (((long) (next(26)) << 27) + next(27)) / (double) (1L << 53);
    }

    /**
     * @see java.util.Random#nextFloat()
     */
    @Override
    public float nextFloat()
    {
        return next(24) / ((float) (1 << 24));
    }

    /**
     * @see java.util.Random#nextInt()
     */
    @Override
    public int nextInt()
    {
        return (int) nextLong();
    }

    /**
     * @see java.util.Random#nextInt(int)
     */
    @Override
    public int nextInt(int range)
    {
        // The remainder's magnitude is below |range|, so the result lies in 0..|range|-1. A range
        // of 0 throws ArithmeticException.
        return Math.abs(nextInt() % range);
    }

    /**
     * @see java.util.Random#nextLong()
     */
    @Override
    public long nextLong()
    {
        seed ^= (seed << 21);
        seed ^= (seed >>> 35);
        seed ^= (seed << 4);
        return seed;
    }

    /**
     * @see java.util.Random#setSeed(long)
     */
    @Override
    public void setSeed(long seed)
    {
        this.seed = seed;
    }
}
