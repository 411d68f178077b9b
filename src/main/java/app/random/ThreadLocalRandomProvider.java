/*
 * Backs Kotlin's platform random with the calling thread's ThreadLocalRandom, so each thread draws
 * from its own generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom
{
    @Override
    public final Random getImpl()
    {
        return ThreadLocalRandom.current();
    }
}
