package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

/**
 * Holds the class of the ViewModel to create
 * and a lambda that takes [CreationExtras] and returns an instance.
 *
 * @param <T> the model class of this [ViewModelInitializer]
 *
 * @see InitializerViewModelFactory
 */
public final class ViewModelInitializer<T extends ViewModel> {
    public final Class<T> clazz;
    public final Function1<CreationExtras, T> initializer;

    /**
     * The initializer builds the instance of clazz from the extras it is given.
     */
    public ViewModelInitializer(Class<T> clazz, Function1<CreationExtras, T> initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }
}
