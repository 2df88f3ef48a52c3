/*
 * Maps rows of the MEDIA table to Song objects and back through JDBC, taking a connection from
 * ConnectionManager on each call. Every read, whether by path, checksum, playlist entry, directory
 * prefix or report, turns rows into songs through createSong. Insert and update both use
 * setValues, so the two statements bind the same 39 columns in one fixed order. Rows are keyed by
 * FILE_LOCATION, the path's string form, and update and delete use that key to find the row to
 * change. When insert, update, delete or the report query fails, the SQL is logged and the
 * exception is rethrown.
 */
package brirolia.io.db;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ntag.model.AudioFormat;

import brirolia.io.BriroLiaProperties;
import brirolia.model.Album;
import brirolia.model.Playlist;
import brirolia.model.Song;
import brirolia.model.report.Limit;
import brirolia.model.report.LimitUnit;
import brirolia.model.report.Report;
import brirolia.model.report.ReportField;
import brirolia.model.report.SelectionMode;

import toolbox.fx.util.StringListConverter;

public final class SongDatabase {
	
	private static final Logger LOGGER = Logger.getLogger(SongDatabase.class.getName());
    
    /**
     * Gives values by position with no column list, so the 39 placeholders must follow the table's
     * own column order, which setValues fills from 1 to 39.
     */
    private static String SQL_INSERT = "INSERT INTO MEDIA VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static String SQL_DELETE = "DELETE FROM MEDIA WHERE FILE_LOCATION = ?";

    /**
     * Sets the same 39 columns that setValues binds, plus a 40th placeholder for the old location,
     * so a renamed file's row can be found and rewritten with its new path.
     */
    private static String SQL_UPDATE = "UPDATE MEDIA SET FILE_LOCATION=?,FILECHECKSUM=?,EXTENSION=?,ADDED=?,SIZE=?,CREATED=?,MODIFIED=?,MISSING=?,READONLY=?,AUDIOFORMAT=?,CODEC=?,CHANNELS=?,ENCODER=?,TAGGINGSYSTEM=?,VBR=?,LOSSLESS=?,BITRATE=?,SAMPLINGRATE=?,PLAYTIME=?,TITLE=?,ARTIST=?,ALBUM=?,GENRES=?,ALBUMARTIST=?,COMPOSER=?,YEAR=?,DATE=?,TRACK=?,TRACKTOTAL=?,DISC=?,DISCTOTAL=?,COMMENT=?,LANGUAGE=?,RATING=?,LYRICS=?,COMPILATION=?,INCOMPLETE=?,INSTRUMENTAL=?,ARTWORKID=? WHERE FILE_LOCATION = ?";

    /**
     * Column list used by all and findByReport; createSong reads by column name, so the order here
     * does not affect reading.
     */
    private static String ALL_COLUMS = "FILE_LOCATION,FILECHECKSUM,EXTENSION,ADDED,SIZE,CREATED,MODIFIED,MISSING,READONLY,AUDIOFORMAT,CODEC,CHANNELS,ENCODER,TAGGINGSYSTEM,VBR,LOSSLESS,BITRATE,SAMPLINGRATE,PLAYTIME,TITLE,ARTIST,ALBUM,GENRES,ALBUMARTIST,COMPOSER,YEAR,DATE,TRACK,TRACKTOTAL,DISC,DISCTOTAL,COMMENT,LANGUAGE,RATING,LYRICS,COMPILATION,INCOMPLETE,INSTRUMENTAL,ARTWORKID";
    
    private SongDatabase() {
    }
    
    /**
     * Returns a song for the first row whose FILE_LOCATION equals the path's string form, or null
     * when no row matches.
     */
    public static Song readByPath(Path path) throws SQLException {    	
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement("SELECT * FROM MEDIA WHERE FILE_LOCATION = ?")) {
            stmt.setString(1, path.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return createSong(rs);
                }
                return null;
            }
        }
    }
    
    /**
     * Collects every row with this checksum, so copies of the same content at several paths come
     * back as several songs; returns an empty list when none match.
     */
    public static List<Song> findByChecksum(String checksum) throws SQLException {
        List<Song> list = new ArrayList<>();
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement("SELECT * FROM MEDIA WHERE FILECHECKSUM = ?")) {
            stmt.setString(1, checksum);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                	list.add(createSong(rs));
                }
            }
        }
        return list;
    }

    public static List<Song> all() throws SQLException {
    	List<Song> list = new ArrayList<>();       
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement("SELECT " + ALL_COLUMS + " FROM MEDIA")) {
            try (ResultSet rs = stmt.executeQuery()) {
            	while (rs.next()) {                    
            		list.add(createSong(rs));                    
                }
            }
        }
        return list;
    }
    
    /**
     * Builds a Song from the current row by column name, so it works both with SELECT * and with
     * ALL_COLUMS plus the extra RND column. EXTENSION and AUDIOFORMAT are trimmed, and AUDIOFORMAT
     * must then name an AudioFormat constant or valueOf throws. The numeric and boolean getters
     * read SQL NULL as 0 or false.
     */
    private static Song createSong(ResultSet rs) throws SQLException {
    	final StringListConverter converter = new StringListConverter(",", true);
    	final Song song = new Song();
    	song.setFileLocation(Paths.get(rs.getString("FILE_LOCATION")));
    	song.setFileChecksum(rs.getString("FILECHECKSUM"));
    	song.setExtension(rs.getString("EXTENSION").trim());
    	// ADDED, CREATED and MODIFIED are used without a null check, so a NULL in any of them
    	// raises NullPointerException; DATE is the only date column that is checked.
    	song.setAdded(rs.getTimestamp("ADDED").toLocalDateTime());
    	song.setSize(rs.getLong("SIZE"));
    	song.setCreated(rs.getTimestamp("CREATED").toLocalDateTime());
    	song.setModified(rs.getTimestamp("MODIFIED").toLocalDateTime());
    	song.setMissing(rs.getBoolean("MISSING"));
    	song.setReadOnly(rs.getBoolean("READONLY"));
    	song.setAudioFormat(AudioFormat.valueOf(rs.getString("AUDIOFORMAT").trim()));
    	song.setCodec(rs.getString("CODEC"));
    	song.setChannels(rs.getString("CHANNELS"));
    	song.setEncoder(rs.getString("ENCODER")); 
    	song.setTaggingSystem(rs.getString("TAGGINGSYSTEM"));
    	song.setVbr(rs.getBoolean("VBR"));
    	song.setLossless(rs.getBoolean("LOSSLESS"));
    	song.setBitrate(rs.getLong("BITRATE"));
    	song.setSamplingRate(rs.getLong("SAMPLINGRATE"));
    	song.setPlaytime(rs.getLong("PLAYTIME")); 
    	song.setTitle(rs.getString("TITLE"));
    	song.setArtist(rs.getString("ARTIST"));
    	song.setAlbum(rs.getString("ALBUM"));
    	// GENRES is stored as one comma-separated string and is split back into a list with the
    	// same separator that setValues uses to join it.
    	song.setGenres(converter.fromString(rs.getString("GENRES")));
    	song.setAlbumArtist(rs.getString("ALBUMARTIST"));
    	song.setComposer(rs.getString("COMPOSER")); 
    	song.setYear(rs.getInt("YEAR"));
    	song.setDate(rs.getDate("DATE") != null ? rs.getDate("DATE").toLocalDate() : null); 
    	song.setTrack(rs.getInt("TRACK"));
    	song.setTrackTotal(rs.getInt("TRACKTOTAL"));
    	song.setDisc(rs.getInt("DISC"));
    	song.setDiscTotal(rs.getInt("DISCTOTAL"));
    	song.setComment(rs.getString("COMMENT"));
    	song.setLanguage(rs.getString("LANGUAGE"));
    	song.setRating(rs.getInt("RATING"));
    	song.setLyrics(rs.getString("LYRICS"));
    	song.setCompilation(rs.getBoolean("COMPILATION"));
    	song.setIncomplete(rs.getBoolean("INCOMPLETE"));
    	song.setInstrumental(rs.getBoolean("INSTRUMENTAL"));
    	song.setArtworkID(rs.getString("ARTWORKID")); 
    	// Runs last, after every field is set.
    	song.updateStatus();
    	return song;
    }
    
    public static void insert(Song song) throws SQLException {   
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement(SQL_INSERT)) {        
	        try {
				setValues(song, stmt);
	        	stmt.executeUpdate();
	        } catch(Exception ex) {
	        	LOGGER.log(Level.SEVERE, ex.getMessage() + ": " + stmt.toString(), ex);
	        	throw ex;
	        }
	    }        
    }

    /**
     * oldFileLocation selects the row; song.getFileLocation() may differ and becomes the row's new
     * key. If no row matches, executeUpdate changes nothing and no error is raised.
     */
    public static void update(Song song, Path oldFileLocation) throws SQLException {
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement(SQL_UPDATE)) {      
	        try {
				int idx = setValues(song, stmt);
	        	// idx is 40 here, the WHERE placeholder that follows the 39 SET values.
	        	stmt.setString(idx++, oldFileLocation.toString());
	        	stmt.executeUpdate();
	        } catch(Exception ex) {
	            LOGGER.log(Level.SEVERE, ex.getMessage() + ": " + stmt.toString(), ex);
	            throw ex;
	        }
        }
    }
    
    /**
     * Binds the 39 column values from position 1, in the order shared by SQL_INSERT and
     * SQL_UPDATE, and returns the next free index (40) so update can add its WHERE parameter. Any
     * change of order here must be matched in both statements.
     */
    private static int setValues(Song song,  PreparedStatement stmt) throws SQLException {  
    	final StringListConverter converter = new StringListConverter(",", true);
    	int idx = 1;
    	stmt.setString(idx++, song.getFileLocation().toString());

		stmt.setString(idx++, song.getFileChecksum());
		stmt.setString(idx++, song.getExtension());	    
		// Timestamp.valueOf throws NullPointerException when the song's date-time is null.
		stmt.setTimestamp(idx++, Timestamp.valueOf(song.getAdded()));
	    stmt.setLong(idx++, song.getSize());
	    stmt.setTimestamp(idx++, Timestamp.valueOf(song.getCreated()));		    
	    stmt.setTimestamp(idx++, Timestamp.valueOf(song.getModified()));
	    stmt.setBoolean(idx++, song.isMissing());
	    stmt.setBoolean(idx++, song.isReadOnly());
	    stmt.setString(idx++, song.getAudioFormat().name());
	    stmt.setString(idx++, song.getCodec());
	    stmt.setString(idx++, song.getChannels());
	    stmt.setString(idx++, song.getEncoder());
	    stmt.setString(idx++, song.getTaggingSystem());
	    stmt.setBoolean(idx++, song.isVbr());
	    stmt.setBoolean(idx++, song.isLossless());
	    stmt.setLong(idx++, song.getBitrate());
	    stmt.setLong(idx++, song.getSamplingRate());
	    stmt.setLong(idx++, song.getPlaytime());
	    stmt.setString(idx++, song.getTitle());
	    stmt.setString(idx++, song.getArtist());
	    stmt.setString(idx++, song.getAlbum());
	    stmt.setString(idx++, converter.toString(song.getGenres()));
	    stmt.setString(idx++, song.getAlbumArtist());
	    stmt.setString(idx++, song.getComposer());
	    stmt.setInt(idx++, song.getYear());
	    // A missing date is stored as SQL NULL, which createSong turns back into null.
	    if (song.getDate() != null) {
	    	stmt.setDate(idx++, Date.valueOf(song.getDate()));
	    } else {
	    	stmt.setNull(idx++, Types.DATE);
	    }
	    
	    stmt.setInt(idx++, song.getTrack());
	    stmt.setInt(idx++, song.getTrackTotal());
	    stmt.setInt(idx++, song.getDisc());
	    stmt.setInt(idx++, song.getDiscTotal());
	    stmt.setString(idx++, song.getComment());
	    stmt.setString(idx++, song.getLanguage());
	    stmt.setInt(idx++, song.getRating());
	    stmt.setString(idx++, song.getLyrics());
	    stmt.setBoolean(idx++, song.isCompilation());
	    stmt.setBoolean(idx++, song.isIncomplete());
	    stmt.setBoolean(idx++, song.isInstrumental());
	    // A null and an empty artwork id are both stored as NULL, so reading either back gives
	    // null, not an empty string.
	    if (song.getArtworkID() == null|| song.getArtworkID().length() == 0) {
	    	stmt.setNull(idx++, Types.CHAR);
	    } else {	    
	    	stmt.setString(idx++, song.getArtworkID());
	    }	    
	    return idx;
	}
  
    /**
     * Deletes the row with this exact path string; if no row has that path, nothing changes.
     */
    public static void delete(Path fileLocation) throws SQLException {
    	try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement(SQL_DELETE)) {
	    	try {
	    		stmt.setString(1, fileLocation.toString());
	        	stmt.executeUpdate();
	        } catch(Exception ex) {
	        	LOGGER.log(Level.SEVERE, ex.getMessage() + ": " + stmt.toString(), ex);
	        	throw ex;
	        }
        }
    }
    
    /**
     * Builds one SQL query from the report's criteria, ordering and item limit. Any limit in
     * another unit is then applied in Java, walking the results in query order.
     */
    public static List<Song> findByReport(Report report) throws SQLException {
    	if (report == null) { 
    		throw new IllegalArgumentException("playlist cannot be null"); 
    	}
    	// Supplies isBinaryUnit for limit.add below.
    	final BriroLiaProperties props = new BriroLiaProperties();
    	final Limit limit = report.getLimit();
    	if (limit != null) { 
    		// Resets the limit before each run, since add keeps count across calls.
    		limit.reset(); 
    	}
    	
    	final List<Song> list = new ArrayList<>();
    	final List<Song> songs = new ArrayList<>();
    	
    	final StringBuilder sb = new StringBuilder(500);
    	sb.append("SELECT ").append(ALL_COLUMS);
    	// Random selection adds a RAND() column named RND, which the ORDER BY RND branch sorts by.
    	if (report.getSelectionMode() == SelectionMode.Random) {
    		sb.append(", RAND() AS RND");
    	}
    	
    	sb.append(" FROM MEDIA WHERE ");
    	// appendQuery writes the WHERE condition straight into the SQL text, so this query runs
    	// through a plain Statement with no bound parameters.
    	report.appendQuery(sb);    	
    	if (report.getSelectionMode() == SelectionMode.OrderBy) {
    		// ARTWORK_PRESENT has no column of its own and sorts by ARTWORKID; every other field
    		// uses its enum name as the column. The tie-breakers ARTIST, ALBUM, DISC, TRACK and
    		// FILE_LOCATION follow, leaving out the one already chosen. For example, ordering by
    		// ALBUM DESC gives ORDER BY ALBUM DESC, ARTIST, DISC, TRACK, FILE_LOCATION.
    		sb.append(" ORDER BY ").append(report.getOrderBy() == ReportField.ARTWORK_PRESENT ? "ARTWORKID" : report.getOrderBy().name()).append(' ').append(report.getDirection().name());
    		if (report.getOrderBy() != ReportField.ARTIST) { sb.append(", ").append(ReportField.ARTIST.name()); }
    		if (report.getOrderBy() != ReportField.ALBUM) { sb.append(", ").append(ReportField.ALBUM.name()); }    		
    		if (report.getOrderBy() != ReportField.DISC) { sb.append(", ").append(ReportField.DISC.name()); }
    		if (report.getOrderBy() != ReportField.TRACK) { sb.append(", ").append(ReportField.TRACK.name()); }
    		if (report.getOrderBy() != ReportField.FILE_LOCATION) { sb.append(", ").append(ReportField.FILE_LOCATION.name()); }
    	} else {
    		sb.append(" ORDER BY RND");
    	}
    	
    	// A limit counted in items is applied by the database; limits in other units are applied
    	// in the loop below.
    	if (limit != null && limit.getUnit() == LimitUnit.Items) {
    		sb.append(" LIMIT ").append(limit.getValue());
    	}
    			    	
		try (Statement stmt = ConnectionManager.getConnection().createStatement()) {
			try {
				try (ResultSet rs = stmt.executeQuery(sb.toString())) {
					while (rs.next()) {
						songs.add(createSong(rs));
					}
				}
			} catch(Exception ex) {
				LOGGER.log(Level.SEVERE, ex.getMessage() + ": " + sb.toString(), ex);
				throw ex;
			}
		}
		for(Song song : songs) {
			// For other units, limit.add decides song by song, and the first song it rejects ends
			// the list, so no later song is tried.
			if (limit != null && limit.getUnit() != LimitUnit.Items) {
				if (!limit.add(song, props.isBinaryUnit())) {
					break;
				}
			}
			
			list.add(song);			
		}
		return list;
    }
    
    /**
     * Looks up each playlist path in playlist order, reusing one prepared statement for every
     * track. Paths with no row are added to the caller's missingEntries list instead of raising an
     * error, so the result can be shorter than the playlist.
     */
    public static List<Song> findByPlaylist(Playlist playlist, List<String> missingEntries) throws SQLException {
    	if (playlist == null) { 
    		throw new IllegalArgumentException("playlist cannot be null"); 
    	}
    	if (missingEntries == null) { 
    		throw new IllegalArgumentException("missingEntries cannot be null"); 
    	}
    	List<Song> songs = new ArrayList<>();
    	
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement("SELECT * FROM MEDIA WHERE FILE_LOCATION = ?")) {
        	for(String trackPath : playlist.getTracks()) {
	            stmt.setString(1, trackPath);
	            try (ResultSet rs = stmt.executeQuery()) {
	                if (rs.next()) {
	                    songs.add(createSong(rs));
	                } else {
	                	missingEntries.add(trackPath);
	                }
	            }
        	}    
        }
        return songs;
    }

    /**
     * Matches every path that starts with directory, so songs in subdirectories are included too,
     * sorted by TRACK alone. Percent and underscore in directory act as LIKE wildcards. Returns
     * null when nothing matches.
     */
    public static Album readAlbum(String directory) throws SQLException {
    	List<Song> list = new ArrayList<>();    
    	String sql = "SELECT * FROM MEDIA WHERE FILE_LOCATION LIKE ? ORDER BY TRACK ASC";
  
        try (PreparedStatement stmt = ConnectionManager.getConnection().prepareStatement(sql)) {
        	stmt.setString(1, directory + "%");
            try (ResultSet rs = stmt.executeQuery()) {
            	while (rs.next()) {                    
            		list.add(createSong(rs));                    
                }
            }
        }
        if (list.isEmpty()) { return null; }
        
        Album album = new Album();
        album.setTracks(list);        
        return album;
    }
}
