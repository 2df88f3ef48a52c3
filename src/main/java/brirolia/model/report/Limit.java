/*
 * Caps how many songs a report selects, counted as items, playtime or file size. Callers feed
 * songs to add one at a time and use the result to stop. The running total is kept across calls
 * until reset is called, so reset must be called before each new selection.
 */
package brirolia.model.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import brirolia.model.Song;

@XmlType(propOrder = { "unit", "value" })
public class Limit implements Serializable {
	
	/** To support serializable versioning. */  
	private static final long serialVersionUID = 1L;

	private LimitUnit unit;
	
	// The cap, written in the chosen unit.
	private int value;
	
	// Running total since the last reset, kept out of the XML by XmlTransient.
	private long current;
	
	/**
	 * Default Constructor.
	 */
	public Limit() {
		unit = LimitUnit.Items;
		value = 25;
	}
	
	/**
	 * @param unit
	 * @param value
	 */
	public Limit(LimitUnit unit, int value) {
		this.unit = unit;
		this.value = value;
	}

	@XmlAttribute(name = "unit")
	public LimitUnit getUnit() {
		return unit;
	}

	public void setUnit(LimitUnit unit) {
		this.unit = unit;
	}

	@XmlAttribute(name = "value")
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@XmlTransient
	public long getCurrent() {
		return current;
	}

	// Adds the song to the total first and then compares it with the cap, so the song that crosses
	// the cap gets false. With Items and value 25, the 25th call returns true and the 26th returns
	// false. With MB and binary set, value 2 gives a cap of 2 × 1024 × 1024 = 2097152; with binary
	// unset it gives 2000000.
	public boolean add(Song song, boolean binary) {
		long max = value;
		switch (unit) {
			case MB:
				current += song.getSize();
				max = binary ? value * 1024L * 1024 : value * 1000L * 1000;
				break;
			case GB:
				current += song.getSize();
				max = binary ? value * 1024L * 1024 * 1024 : value * 1000L * 1000 * 1000;
				break;
			case Minutes: 
				current += song.getPlaytime();
				max = value * 60;
				break;
			case Hours: 
				current += song.getPlaytime();
				max = value * 60 * 60;
				break;
			default: current++; 
		}
		return current <= max;
	}
	
	public void reset() {
		current = 0;
	}

}
