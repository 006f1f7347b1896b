// Stand-in of the treasury base module: the database routes.
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {

    public static final DBRoute TMC = new DBRoute("tmc");
    public static final DBRoute META = new DBRoute("meta");
}
