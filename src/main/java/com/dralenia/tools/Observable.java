/*
 * Holds observers without duplicates; several setChanged calls before one notifyObservers still
 * yield one update per observer, with a null argument.
 */
package com.dralenia.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Observable in the manner of java.util.Observable: observers are told only after setChanged().
 */
public class Observable {

	private final List<Observer> observers = new ArrayList<Observer>();
	private boolean changed = false;

	public synchronized void addObserver(Observer o) {
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	protected synchronized void setChanged() {
		changed = true;
	}

	public void notifyObservers() {
		Observer[] copy;
		synchronized (this) {
			if (!changed) {
				return;
			}
			// Clearing the flag and copying the list under the lock lets update run outside it; an
			// observer added during notification is first told next time.
			changed = false;
			copy = observers.toArray(new Observer[0]);
		}
		for (Observer o : copy) {
			o.update(this, null);
		}
	}
}
