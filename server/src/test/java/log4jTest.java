/*
 * Checks that the log4j accessor returns the stdout layout pattern "%d %-5p [%c] %m%n".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class log4jTest {

    @Test
    public void accessorReadsItsValueFromLog4jProperties() {
        assertEquals("%d %-5p [%c] %m%n", log4j.log4j_appender_stdout_layout_ConversionPattern());
    }
}
