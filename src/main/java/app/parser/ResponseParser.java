/*
 * Contract for turning a raw response string into a result string.
 */
package app.parser;

public interface ResponseParser {
    String parse(String response);
}
