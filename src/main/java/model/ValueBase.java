package model;

/**
 * Base of the single-value wrappers: holds the wrapped value.
 */
public class ValueBase {
    public Object value;
}
