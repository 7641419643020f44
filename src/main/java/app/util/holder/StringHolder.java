/*
 * Holds nothing: the constructor ignores its argument and only calls Object's constructor.
 */
package app.util.holder;

public class StringHolder {
    public StringHolder(String str) {
        super();
    }
}
