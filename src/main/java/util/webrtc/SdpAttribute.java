/*
 * Holds one SDP attribute line as a name, an optional value and optional parameters, and prints it
 * back as a= text.
 */
package util.webrtc;

public class SdpAttribute {
    private final String name;
    private final String value;
    private final String parameters;

    public SdpAttribute(String name) {
        this(name, null, null);
    }

    public SdpAttribute(String name, String value) {
        this(name, value, null);
    }

    public SdpAttribute(String name, String value, String parameters) {
        this.name = name;
        this.value = value;
        this.parameters = parameters;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getParameters() {
        return parameters;
    }

    public String toString() {
        // Parameters print only with a value: ("ssrc", "1234", "cname:x") gives "a=ssrc:1234
        // cname:x", ("rtcp-mux") gives "a=rtcp-mux", and a null value drops the parameters too.
        if (value != null && parameters != null) {
            return String.format("a=%s:%s %s", name, value, parameters);
        } else {
            return value != null ? String.format("a=%s:%s", name, value) : String.format("a=%s", name);
        }
    }
}
