package app.random2;

import java.util.Random;

import app.internal.Checks;

public final class RandomProvider extends RandomBase {
    public final RandomStore store = new RandomStore();

    @Override
    public final Random getRandom() {
        Object obj = this.store.get();
        // Null from the store is rejected here, before the cast to Random.
        Checks.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }
}
