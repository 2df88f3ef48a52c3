/*
 * Records one visible table column and its width, so that a playlist or report can store its
 * column layout. JAXB writes both values as attributes, and it needs the empty constructor to
 * build instances when reading.
 */
package brirolia.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import ntag.fx.scene.control.tableview.TagFileTableColumn.ColumnType;

@XmlType(propOrder = { "columnType", "width" })
public class PlaylistColumn implements Serializable {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;

	
	// Which column is shown; it is written under the attribute name column, not columnType.
	private ColumnType columnType;
	
	private double width;
	
	@XmlAttribute(name = "column")
	public ColumnType getColumnType() {
		return columnType;
	}
	
	public void setColumnType(ColumnType columnType) {
		this.columnType = columnType;
	}
	
	@XmlAttribute(name = "width")
	public double getWidth() {
		return width;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	
	// Leaves columnType null and width 0 until the setters run.
	public PlaylistColumn() {
	}
	
	public PlaylistColumn(ColumnType columnType, double width) {
		this.columnType = columnType;
		this.width = width;
	}
	
}
