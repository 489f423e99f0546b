package logging;

/**
 * Declared from the lowest to the highest severity; the gateway sends the constant name.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
