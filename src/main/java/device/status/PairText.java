/*
 * Pairs a key string with a value string, both starting empty.
 */
package device.status;

public class PairText {
    public String key = "";
    public String value = "";
}
