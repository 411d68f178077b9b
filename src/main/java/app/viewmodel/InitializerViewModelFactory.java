package app.viewmodel;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.c0_2;

/**
 * Factory, который позволяет использовать [ViewModelInitializer], чтобы создавать [ViewModel] значения этого factory initializer'а.
 */
public final class InitializerViewModelFactory implements c0_2.a_2 {
    public final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    /**
     * Creation without extras always fails here; only the overload that receives extras builds
     * anything.
     */
    @Override
    public final b0_2 a(Class cls) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public final b0_2 b(Class cls, MutableCreationExtras MutableCreationExtras) {
        b0_2 viewModel = null;
        // There is no break, so the last initializer whose clazz is exactly cls wins; subclasses
        // never match.
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            if (viewModelInitializer.clazz == cls) {
                Object invoke = viewModelInitializer.initializer.invoke(MutableCreationExtras);
                // A result that is not a b0_2 resets viewModel and leads to the exception below.
                if (invoke instanceof b0_2) {
                    viewModel = (b0_2) invoke;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
