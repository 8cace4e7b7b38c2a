/*
 * Each key of a resource bundle bound to this class has two accessors: a plain one that formats
 * the text at once, and an underscore-prefixed one that returns a Localizable for later rendering.
 */
import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;

public class log4j {

    /**
     * A single holder, created when the class loads, is shared by all accessors.
     */
    private final static ResourceBundleHolder holder = ResourceBundleHolder.get(log4j.class);

    /**
     * The key is formatted with no arguments.
     */
    public static String log4j_rootLogger() {
        return holder.format("log4j.rootLogger");
    }

    /**
     * Formatting waits until the Localizable is rendered.
     */
    public static Localizable _log4j_rootLogger() {
        return new Localizable(holder, "log4j.rootLogger");
    }

    public static String log4j_appender_stdout_layout() {
        return holder.format("log4j.appender.stdout.layout");
    }

    public static Localizable _log4j_appender_stdout_layout() {
        return new Localizable(holder, "log4j.appender.stdout.layout");
    }

    public static String log4j_appender_stdout_layout_ConversionPattern() {
        return holder.format("log4j.appender.stdout.layout.ConversionPattern");
    }

    public static Localizable _log4j_appender_stdout_layout_ConversionPattern() {
        return new Localizable(holder, "log4j.appender.stdout.layout.ConversionPattern");
    }

    public static String log4j_appender_stdout() {
        return holder.format("log4j.appender.stdout");
    }

    public static Localizable _log4j_appender_stdout() {
        return new Localizable(holder, "log4j.appender.stdout");
    }

}
