/*
 * Backs Kotlin's Random API with a java.util.Random kept per thread, so getImpl gives each caller
 * its own thread's instance.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class RandomProvider extends AbstractPlatformRandom {
    /**
     * A thread gets its Random from initialValue the first time it calls get.
     */
    public final ThreadLocal<Random> store = new ThreadLocal<Random>() {
        @Override protected Random initialValue() { return new Random(); }
    };

    @Override
    public final Random getImpl() {
        Random random = this.store.get();
        // Null from the store is rejected here.
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
