package util;

/**
 * Ids the app is registered under with outside services. They are set at start from the
 * build's configuration; none is written in the code.
 */
public class ServiceKeys {
    /** The WeChat open-platform app id (null until set). */
    public static String wxAppId;
}
