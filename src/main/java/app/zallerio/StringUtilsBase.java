package app.zallerio;

/**
 * Base class of the string helpers.
 */
public class StringUtilsBase {
}
