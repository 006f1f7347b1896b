// Stand-in of the host platform: hands SQL to H2, one database per route. A route's JDBC URL comes
// from the system property db.url.<route> (in-memory by default); its DDL, the classpath resource
// db/<route>.sql, runs when the route is first opened.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDException;

public class DB {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() << 10);
    private static final Set<String> OPENED = ConcurrentHashMap.newKeySet();

    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    /**
     * Each call opens its own autocommit connection and closes it afterwards, so no statement
     * takes part in a TX transaction, unlike the host, where DB calls join the current
     * transaction.
     */
    private static synchronized Connection open(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        Connection connection = DriverManager.getConnection(
                System.getProperty("db.url." + key, "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1"));
        if (OPENED.add(key) && DB.class.getResource("/db/" + key + ".sql") != null) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/db/" + key + ".sql'");
        }
        return connection;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection connection = open(route); PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            return new DataSet(resultSet);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection connection = open(route); PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.execute();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = open(route); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }
}
