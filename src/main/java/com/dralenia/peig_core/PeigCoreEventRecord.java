/*
 * Holds one PEIG core event (id, SPID, timestamp, index, type and confirmed flag) and converts it
 * to and from a MappedObject. The constructor sets every field except SPID, which stays null until
 * setSpid or unmap supplies it, and starts the record unconfirmed. map writes each field under a
 * fixed key, with the type stored as its text value. unmap reads those keys back and turns the
 * type text into a constant through create.
 */
package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;

import java.io.Serializable;

/**
 * Object holds information about local event in PEIG core.
 */
public class PeigCoreEventRecord implements Serializable, Mapable{

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -7384546614073599361L;
	
	/**
	 * Type that classifies internal PEIG core events.
	 */
	public enum PeigCoreEventType {
		/**
		 * Fallback that create returns for null or unmatched text.
		 */
		PEIG_EVENT_TYPE_UNKNOWN("UNKNOWN"),
		
		/*1.*/PEIG_EVENT_TYPE_AIM_DELETE("AIM_DELETE"), 
		/*2.*/PEIG_EVENT_TYPE_LF_SYNC("LF_SYNC"), 
		/*3.*/PEIG_EVENT_TYPE_PEIG_REFRESH_SYNC("PEIG_REFRESH_SYNC"),

		/*4.*/PEIG_EVENT_TYPE_BROWSER_CONTROL_SYNC("BROWSER_CONTROL_SYNC"),
		/*5.*/PEIG_EVENT_TYPE_BROWSER_VARIABLE_SYNC("BROWSER_VARIABLE_SYNC"), 
		/*6.*/PEIG_EVENT_TYPE_BROWSER_CSS_SYNC("BROWSER_CSS_SYNC"),
		
		/**
		 * The text written and matched is the constructor string, not the constant name, so
		 * "peig_redundant_homeaim_sync" resolves to this constant.
		 */
		PEIG_EVENT_TYPE_REDUNDANT_HOMEAIM_SYNC("PEIG_REDUNDANT_HOMEAIM_SYNC");
		
		PeigCoreEventType (String value){
			this.value = value;
		}
		
		private String value;

		private String getValue() {
			return value;
		}
		
		/**
		 * Finds the type by its value (case-insensitive), falling back to unknown.
		 */
		private static PeigCoreEventType create (String text){
			
			if(text != null) {
				for(PeigCoreEventType x : PeigCoreEventType.values()) {
					// Compares against the stored text ignoring case, so "lf_sync" yields
					// PEIG_EVENT_TYPE_LF_SYNC.
					if(text.equalsIgnoreCase(x.getValue()))
						return x;
				}
			}

			return PEIG_EVENT_TYPE_UNKNOWN;			
		}
	};
	
	/**
	 * Id of the event.
	 */
	private char id[];
	
	
	/**
	 * SPID associated with this event.
	 */
	private char spid[];
	
	private long timeStamp = Long.MIN_VALUE;
	
	private int index = 0;
	
	/**
	 * Type of this event log.
	 */
	private PeigCoreEventType type = PeigCoreEventType.PEIG_EVENT_TYPE_UNKNOWN;
	
	
	private boolean confirmed = false;
	
	public PeigCoreEventRecord(char[] id, long timeStamp, PeigCoreEventType type, int index) {
		super();
		// The caller's array is stored by reference, not copied.
		this.id = id;				
		this.timeStamp = timeStamp;
		this.type = type;
		this.index = index;
		this.confirmed = false;
	}
	
	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("id", MapingUtils.asString(id));
		mappedObject.add("spid", MapingUtils.asString(spid));
		mappedObject.add("timeStamp", timeStamp);			
		mappedObject.add("index", index);
		// Writes the text value, the same form create reads back in unmap.
		mappedObject.add("type", type.getValue());	
		mappedObject.add("confirmed", confirmed);		
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		// Each read passes the field's current value as the default, so a key missing from the map
		// leaves that field unchanged.
		this.id = MapingUtils.asCharArray(mappedObject.getString("id", MapingUtils.asString(id)));
		this.spid = MapingUtils.asCharArray(mappedObject.getString("spid", MapingUtils.asString(spid)));				
		this.timeStamp = mappedObject.getLong("timeStamp", timeStamp);	
		this.index = mappedObject.getInt("index", index);	
		// Missing or unrecognised type text becomes PEIG_EVENT_TYPE_UNKNOWN instead of failing.
		this.type = PeigCoreEventType.create(mappedObject.getString("type", PeigCoreEventType.PEIG_EVENT_TYPE_UNKNOWN.getValue()));
		this.confirmed = mappedObject.getBoolean("confirmed", confirmed);	
	}

	public char[] getId() {
		// Returns the stored array itself, so a caller's edits change this record.
		return id;
	}	
	
	public char[] getSpid() {
		return spid;
	}

	public void setSpid(char[] spid) {
		this.spid = spid;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getIndex() {
		return index;
	}
	
	public PeigCoreEventType getType() {
		return type;
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}		
	
}
