/*
 * Pairs a key with a value; a null value is kept as an empty string.
 */
package app.model2;

public class KeyValue {
    public String value = "";

    public KeyValue(String key, String value)
    {
        this.key = key;
        if (value!=null)
            this.value = value;
    }

    public String key = "";
}
