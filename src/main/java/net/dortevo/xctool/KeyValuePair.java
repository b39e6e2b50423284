/*
 * Holds a key and an arbitrary value, and copies the key into a new TextKey.
 */
package net.dortevo.xctool;

public final class KeyValuePair {

    public final TextKey  key;
    public final Object   value;
    
    public KeyValuePair (final TextKey text, final Object object) {
        this.key   = new TextKey(text.text);
        this.value = object;
    }


}
