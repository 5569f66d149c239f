/*
 * Returns the view model stored under a key, creating and storing one through the factory when the
 * stored one is missing or of another type. A plain Factory is wrapped in FactoryWrapper so both
 * constructors end with a KeyedFactory.
 */
package dalteza;

import androidx.lifecycle.ViewModel;

public class ViewModelProvider {

    public static final String DEFAULT_KEY =
            "androidx.lifecycle.ViewModelProvider.DefaultKey";

    public interface Factory {

        <T extends ViewModel> T create(Class<T> modelClass);
    }

    public final KeyedFactory mFactory;
    public final ViewModelStore mViewModelStore;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this(store, new FactoryWrapper(factory));
    }

    public ViewModelProvider(ViewModelStore store,
                             KeyedFactory factory) {
        mFactory = factory;
        mViewModelStore = store;
    }


    /**
     * Example: a class with canonical name a.B is stored under the key DEFAULT_KEY followed by
     * :a.B.
     */
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        // getCanonicalName returns null for local and anonymous classes, which therefore cannot
        // produce a key.
        if (canonicalName == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        return get(DEFAULT_KEY + ":" + canonicalName, modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = mViewModelStore.get(key);

        // isInstance is false both for a missing entry and for an entry of another class under the
        // same key; either way a new model is created and put under that key.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }
        //noinspection unchecked
        viewModel = (mFactory).create(key, modelClass);
        mViewModelStore.put(key, viewModel);
        return (T) viewModel;
    }

    /**
     * Adapts a key-less Factory by ignoring the key, so two different keys for the same class each
     * get a separate model.
     */
    public static class FactoryWrapper implements ViewModelProvider.KeyedFactory {
        public final ViewModelProvider.Factory factory;

        public FactoryWrapper(Factory f) {
            factory = f;
        }
        @Override
        public <T extends ViewModel> T create(String key, Class<T> modelClass) {
            return factory.create(modelClass);
        }
    }

    public interface KeyedFactory {
        <T extends ViewModel> T create(String key, Class<T> modelClass);
    }
}
