// Stand-in of the host platform: a database route, its key read without case.
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey.toLowerCase();
    }

    public String getRouteKey() {
        return routeKey;
    }
}
