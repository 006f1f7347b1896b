// Stand-in of the treasury base module: the current time.
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;

public class DateUtils {

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }
}
