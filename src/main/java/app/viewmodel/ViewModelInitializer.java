package app.viewmodel;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.x_2;

import functions.Function;

/**
 * Объект, который содержит ссылку на класс, необходимый для создания ViewModel,
 * и лямбду, которая принимает [CreationExtras] и возвращает экземпляр.
 *
 * @param <T> модель's класс для [ViewModelInitializer]'а
 *
 * @see InitializerViewModelFactory
 */
public final class ViewModelInitializer<T extends b0_2> {
    public final Class<T> clazz;
    public final Function<CreationExtras, T> initializer;

    /**
     * Whatever clazz is, the initializer is always x_2.c_3; the raw casts leave the result type
     * unchecked here.
     */
    public ViewModelInitializer(Class clazz) {
        x_2 defaultInitializer = x_2.c_3;
        this.clazz = clazz;
        initializer = (Function) defaultInitializer;
    }
}
