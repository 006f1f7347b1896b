// Stand-in of the host platform: unique ids.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DB.genLongId("global");
    }
}
