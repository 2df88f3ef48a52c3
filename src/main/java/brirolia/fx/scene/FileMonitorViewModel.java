/*
 * Holds the status of a file monitor for display: a state text, counters for errors and for
 * created, deleted, renamed and updated files, and a list of monitor events. Each value except the
 * events is a JavaFX property, so UI controls can bind to it and update whenever the monitor code
 * calls a setter. The getters and setters go straight through the property objects and keep no
 * other state. The event list is a plain list with no change notification, so code that shows it
 * must read it again after the list changes.
 */
package brirolia.fx.scene;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import brirolia.task.FileMonitorEvent;

public class FileMonitorViewModel
{
	/**
	 * Starts as null until setState is called. Each property is created with this object as its
	 * bean and with its own name, so a listener can tell which value changed.
	 */
	private StringProperty state = new SimpleStringProperty(this, "state");
	/**
	 * Each counter starts at zero, the default of SimpleIntegerProperty.
	 */
	private IntegerProperty errorCount = new SimpleIntegerProperty(this, "errorCount");
	private IntegerProperty createdFileCount = new SimpleIntegerProperty(this, "createdFileCount");
	private IntegerProperty deletedFileCount = new SimpleIntegerProperty(this, "deletedFileCount");
	private IntegerProperty renamedFileCount = new SimpleIntegerProperty(this, "renamedFileCount");
	private IntegerProperty updatedFileCount = new SimpleIntegerProperty(this, "updatedFileCount");
	
	/**
	 * An ArrayList is not observable, so adding events here tells no binding or listener about the
	 * change.
	 */
	private List<FileMonitorEvent> events = new ArrayList<>();
	
	/*----------------------------------------------------------------------------------------------+
	| state																							|
	+----------------------------------------------------------------------------------------------*/
	
	public final StringProperty stateProperty()
	{
		return this.state;
	}

	/**
	 * The accessors are final, so a subclass cannot make the plain value and the bound property
	 * differ.
	 */
	public final String getState()
	{
		return this.stateProperty().get();
	}

	public final void setState(final String state)
	{
		this.stateProperty().set(state);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| errorCount																					|
	+----------------------------------------------------------------------------------------------*/
	
	public final IntegerProperty errorCountProperty()
	{
		return this.errorCount;
	}

	public final int getErrorCount()
	{
		return this.errorCountProperty().get();
	}

	public final void setErrorCount(final int errorCount)
	{
		this.errorCountProperty().set(errorCount);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| createdFileCount																				|
	+----------------------------------------------------------------------------------------------*/
	
	public final IntegerProperty createdFileCountProperty()
	{
		return this.createdFileCount;
	}

	public final int getCreatedFileCount()
	{
		return this.createdFileCountProperty().get();
	}

	public final void setCreatedFileCount(final int createdFileCount)
	{
		this.createdFileCountProperty().set(createdFileCount);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| deletedFileCount																				|
	+----------------------------------------------------------------------------------------------*/
	
	public final IntegerProperty deletedFileCountProperty()
	{
		return this.deletedFileCount;
	}

	public final int getDeletedFileCount()
	{
		return this.deletedFileCountProperty().get();
	}

	public final void setDeletedFileCount(final int deletedFileCount)
	{
		this.deletedFileCountProperty().set(deletedFileCount);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| renamedFileCount																				|
	+----------------------------------------------------------------------------------------------*/
	
	public final IntegerProperty renamedFileCountProperty()
	{
		return this.renamedFileCount;
	}

	public final int getRenamedFileCount()
	{
		return this.renamedFileCountProperty().get();
	}

	public final void setRenamedFileCount(final int renamedFileCount)
	{
		this.renamedFileCountProperty().set(renamedFileCount);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| updatedFileCount																				|
	+----------------------------------------------------------------------------------------------*/
	
	public final IntegerProperty updatedFileCountProperty()
	{
		return this.updatedFileCount;
	}

	public final int getUpdatedFileCount()
	{
		return this.updatedFileCountProperty().get();
	}

	public final void setUpdatedFileCount(final int updatedFileCount)
	{
		this.updatedFileCountProperty().set(updatedFileCount);
	}
	
	/*----------------------------------------------------------------------------------------------+
	| events																						|
	+----------------------------------------------------------------------------------------------*/
	
	public List<FileMonitorEvent> getEvents()
	{
		// Returns the live list, not a copy, so changes the caller makes are seen here too.
		return this.events;
	}

	public void setEvents(final List<FileMonitorEvent> events)
	{
		// Stores the caller's list itself, so the caller and this model share one list from then
		// on.
		this.events = events;
	}
	
	
}
