package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.random2.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider
{
    /**
     * Each call returns the calling thread's own generator, so do not pass the result to another
     * thread.
     */
    @Override
    public final Random currentRandom()
    {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
