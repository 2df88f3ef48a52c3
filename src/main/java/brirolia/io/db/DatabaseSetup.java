/*
 * Brings the database schema to the level this code expects, using numbered SQL scripts loaded
 * from the classpath. check looks for a PUBLIC.PATCHLEVEL table. If the table is absent, it runs
 * script 0 with autocommit. Otherwise it reads the stored version and does one of three things:
 * rejects a newer level, applies each missing script in order in one transaction, or does nothing.
 * All steps use the calling thread's connection from ConnectionManager, so the driver must already
 * be loaded.
 */
package brirolia.io.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DatabaseSetup {

    private static final Logger LOGGER = Logger.getLogger(DatabaseSetup.class.getName());

    /**
     * Schema level this code supports: a stored level above it is rejected, and one below it is
     * patched up to it.
     */
    private static final int PATCHLEVEL = 0;

    private static final String SQL_SEL_INFORMATION_SCHEMA = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_SCHEM = ? AND TABLE_NAME = ?";


    private DatabaseSetup() {
        // not called
    }

    public static void check() throws
            SQLException, IOException, SongDatabaseException, URISyntaxException {
        if (isDatabaseEmpty()) {
            createTables();
        } else {
            checkPatchlevel();
        }
    }

    private static int getPatchLevel() throws SQLException {
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement("SELECT VERSION FROM PATCHLEVEL")) {
            try (ResultSet resultSet = stmt.executeQuery()) {
                // Reads only the first row; if PATCHLEVEL has no row, getInt fails with an
                // SQLException.
                resultSet.next();
                int version = resultSet.getInt(1);
                LOGGER.log(Level.FINE, String.format("Database Patchlevel is %d", version));
                return version;
            }
        }
    }


    private static void createTables() throws
            IOException, SQLException, URISyntaxException {
        List<String> create = DatabaseSetup.readSkript(0);
        // With autocommit on, each statement of script 0 is committed as it runs, so a failure
        // partway leaves the earlier statements applied.
        ConnectionManager.getConnection().setAutoCommit(true);
        try (Statement statement = ConnectionManager.getConnection().createStatement()) {
            for (String sql : create) {
                statement.executeUpdate(sql);
            }
        }
    }

    private static boolean isDatabaseEmpty() throws SQLException {
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement(SQL_SEL_INFORMATION_SCHEMA)) {
            stmt.setString(1, "PUBLIC");
            stmt.setString(2, "PATCHLEVEL");
            try (ResultSet resultSet = stmt.executeQuery()) {
                resultSet.next();
                // COUNT(*) yields exactly one row; zero means the PATCHLEVEL table does not exist,
                // which marks a fresh database.
                return resultSet.getInt(1) == 0;
            }
        }
    }

    private static void checkPatchlevel() throws
            IOException, SongDatabaseException, SQLException,URISyntaxException {
        int patchlevel = getPatchLevel();
        if (patchlevel > PATCHLEVEL) {
            String message = String.format("Unsupported Database Patchlevel %d", patchlevel);
            LOGGER.log(Level.SEVERE, message);
            throw new SongDatabaseException(message);
        } else if (patchlevel < PATCHLEVEL) {
            Connection connection = ConnectionManager.getConnection();
            connection.setAutoCommit(false);
            // For example, a stored level 0 with PATCHLEVEL 2 would run db001.sql and then
            // db002.sql, and both are committed together afterwards.
            for (; patchlevel < PATCHLEVEL; patchlevel++) {
                LOGGER.log(Level.FINE, String.format("Patching Database from Version %d to %d ...", patchlevel, patchlevel + 1));
                List<String> update = DatabaseSetup.readSkript(patchlevel + 1);
                try (Statement statement = connection.createStatement()) {
                    for (String sql : update) {
                        statement.executeUpdate(sql);
                    }
                }
            }
            connection.commit();
        } else {
            LOGGER.log(Level.FINE, String.format("Database is up to date", patchlevel));
        }
    }

    private static List<String> readSkript(int level) throws
            URISyntaxException, IOException {
        List<String> statements = new ArrayList<>();
        // The %03d padding maps level 1 to the resource name db001.sql.
        InputStream resourceAsStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(String.format("db%03d.sql", level));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resourceAsStream, Charset.forName("UTF-8")))) {
            StringBuilder statement = new StringBuilder(500);
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed and joined with newlines, and a statement ends at a line
                // ending in ';', which stays in the text; any trailing lines without a closing ';'
                // are never added.
                statement.append(line).append("\n");
                if (line.endsWith(";")) {
                    statements.add(statement.toString());
                    statement = new StringBuilder(500);
                }
            }
        }
        return statements;
    }


}
