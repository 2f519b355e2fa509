/*
 * Mutable pair of public key and value strings, both null until assigned.
 */
package app.model;

public class TextPair {
    public String key;
    public String value;
    public TextPair() {

    }
}
