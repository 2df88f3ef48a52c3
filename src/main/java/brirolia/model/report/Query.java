/*
 * Anything that can append its own SQL condition text to a shared builder.
 */
package brirolia.model.report;

import java.sql.SQLException;

public interface Query {

	void appendQuery(StringBuilder sb) throws SQLException;
	
}
