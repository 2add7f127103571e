package factory;

/**
 * Makes an instance when asked, for values that can't be built yet when the factory is made.
 */
public interface InstanceFactory<T> {
    T get();
}
