package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

/**
 * Объект, который содержит ссылку на класс, необходимый для создания ViewModel,
 * и лямбду, которая принимает [CreationExtras] и возвращает экземпляр.
 *
 * @param <T> модель's класс для [ViewModelInitializer]'а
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
