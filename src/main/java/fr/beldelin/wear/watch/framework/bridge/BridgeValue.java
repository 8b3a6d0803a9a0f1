package fr.beldelin.wear.watch.framework.bridge;

/**
 * Basic class representing a value.
 *
 */
public class BridgeValue<T> {

    protected T mValue;

    /**
     * Create a BridgeValue object with an initial value.
     *
     * @param value initial value
     */
    public BridgeValue(T value) {
        mValue = value;
    }

    /**
     * Set the value
     *
     * @param t value
     */
    public void set(T t) {
        mValue = t;
    }

    /**
     * Get value
     *
     * @return a T object representing the value
     */
    public T get() {
        return mValue;
    }

    @Override
    public String toString() {
        return "[BridgeValue value=" + mValue + "]";
    }
}
