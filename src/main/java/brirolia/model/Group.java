/*
 * Holds one node of the navigator tree, which JAXB maps to a group element. Title and expanded
 * state become attributes, followed by nested group, report and playlist elements in that order.
 * Sub-groups repeat the same shape to any depth.
 */
package brirolia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import brirolia.model.report.Report;

/**
 * A group of the navigator with its sub-groups, reports and playlists. The root group is what
 * sidebar.xml holds.
 */
@XmlRootElement(name = "group")
@XmlType(propOrder = { "title", "expanded", "groups", "reports", "playlists" })
public class Group implements Serializable {

	/** To support serializable versioning. */
	private static final long serialVersionUID = 1L;

	private String title;

	private boolean expanded;

	// The lists start empty, so a new group, or one unmarshalled without children, gives empty
	// lists rather than null. The setters replace the lists whole.
	private List<Group> groups = new ArrayList<>();

	private List<Report> reports = new ArrayList<>();

	private List<Playlist> playlists = new ArrayList<>();

	// JAXB needs this no-argument constructor to unmarshal.
	public Group() {
	}

	public Group(String title) {
		this.title = title;
	}

	@XmlAttribute(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlAttribute(name = "expanded")
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	// The getter returns the live list, so callers add or remove sub-groups in place.
	@XmlElement(name = "group")
	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	@XmlElement(name = "report")
	public List<Report> getReports() {
		return reports;
	}

	public void setReports(List<Report> reports) {
		this.reports = reports;
	}

	@XmlElement(name = "playlist")
	public List<Playlist> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<Playlist> playlists) {
		this.playlists = playlists;
	}
}
