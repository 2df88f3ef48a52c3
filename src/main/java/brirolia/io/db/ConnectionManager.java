/*
 * Keeps one JDBC connection per thread to a file-based HSQLDB database and opens a new one when
 * the stored one is missing or closed. startup loads the driver class and has to run before the
 * first getConnection call. shutdown sends SHUTDOWN through the calling thread's connection, then
 * closes every stored connection and logs any failure. A lazily created singleton holds the shared
 * map.
 */
package brirolia.io.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ConnectionManager {

    private static final Logger LOGGER = Logger.getLogger(ConnectionManager.class.getName());

    private static ConnectionManager instance = null;
    /**
     * Keyed by thread id, so each thread reuses its own connection, and the concurrent map lets
     * threads add entries at the same time.
     */
    private Map<Long, Connection> connectionMap = new ConcurrentHashMap<>();

    private ConnectionManager() {

    }

    public static void startup() throws
            ClassNotFoundException {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
    }

    public static void shutdown() {
        try {
            // If SHUTDOWN throws, the close loop is skipped and the stored connections stay open.
            ConnectionManager.getConnection().createStatement().execute("SHUTDOWN");
            for (Connection connection : ConnectionManager.getInstance().connectionMap.values()) {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Database shutdown failed", e);
        }
    }


    public static Connection getConnection() throws SQLException {
        long threadId = Thread.currentThread().getId();
        Connection connection = ConnectionManager.getInstance().connectionMap.get(threadId);
        // A closed connection is replaced under the same thread id, not removed.
        if (connection == null || connection.isClosed()) {
            connection = ConnectionManager.getInstance().createConnection();
            ConnectionManager.getInstance().connectionMap.put(threadId, connection);
        }
        return connection;
    }

    private Connection createConnection() throws SQLException {
        String url = "jdbc:hsqldb:file:./database/database;hsqldb.sqllog=3";
        return DriverManager.getConnection(url, "DT", "");
    }


    /**
     * Synchronized so that threads racing on first use cannot create two instances.
     */
    private static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }


}
