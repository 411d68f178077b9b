/*
 * Builds a ViewModel by finding the initializer registered for the requested class and running it
 * with the CreationExtras it is given. The call without extras always throws, so callers must pass
 * extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Factory that uses the [ViewModelInitializer]s given to it to create [ViewModel] instances.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        // The method never returns; it directs callers to the overload that takes extras.
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> cls, CreationExtras extras) {
        ViewModel viewModel = null;
        // The loop does not stop at the first match, so when several initializers share a class
        // the last one decides the result.
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            // The check compares classes by identity, so an initializer registered for a
            // superclass or subclass does not match.
            if (viewModelInitializer.clazz == cls) {
                Object created = viewModelInitializer.initializer.invoke(extras);
                // A result that is not a ViewModel resets viewModel and leads to the exception below.
                if (created instanceof ViewModel) {
                    viewModel = (ViewModel) created;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return cls.cast(viewModel);
        }
        // This is reached when no initializer matches or when the last matching one produced
        // something that is not a ViewModel.
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
