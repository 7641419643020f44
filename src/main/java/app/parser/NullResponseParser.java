/*
 * Parser variant that ignores its input and always yields null.
 */
package app.parser;

public class NullResponseParser implements ResponseParser {
    @Override
    public String parse(String response) {
        return null;
    }
}
