/*
 * Stores the tab sessions under the key "sessions" and reads them back into a new ArrayList;
 * getSessions hands out the live list and setSessions takes the given list itself.
 */
package com.dralenia.peig.persistence;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored tab sessions, in tab order.
 */
public class SessionTable implements Mapable {

	private ArrayList<SessionVO> sessions = new ArrayList<SessionVO>();

	public SessionTable() {
	}

	public ArrayList<SessionVO> getSessions() {
		return sessions;
	}

	public void setSessions(ArrayList<SessionVO> sessions) {
		this.sessions = sessions;
	}

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("sessions", sessions);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		List<SessionVO> list = mappedObject.getList("sessions", SessionVO.class, null);
		// Replaced even when nothing is stored, so a missing entry leaves an empty list rather
		// than null.
		sessions = new ArrayList<SessionVO>();
		if (list != null) {
			sessions.addAll(list);
		}
	}
}
