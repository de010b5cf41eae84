/*
 * Abstract observable table whose subclasses supply the storage operations (updateAbs,
 * deleteByAbs, areEqual) and a file name. The synchronized public mutators call those operations
 * and then setChange, which stamps the change time, notifies observers and starts a background
 * thread. That thread serializes the whole table and writes it through the disc, so setDisc must
 * be called before the first change.
 */
package com.dralenia.persistence;

import com.dralenia.common.log.Log;
import com.dralenia.env.PeigStoreDisc;
import com.dralenia.mapping.Mapable;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.tools.Observable;
import com.dralenia.tools.Observer;
import com.dralenia.util.serial.Serializer;

import java.util.Collection;

public abstract class PersistableTable<T> extends Observable implements
		Table<T>, Mapable {

	protected PeigStoreDisc disc;
	public void setDisc(PeigStoreDisc disc) {
		this.disc = disc;
	}

	protected LoginProcessor loginProcessor = null;
	public LoginProcessor getLoginProcessor() {
		return loginProcessor;
	}
	public void setLoginProcessor(LoginProcessor loginProcessor) {
		this.loginProcessor = loginProcessor;
	}
	

	private long changeTimestamp = System.currentTimeMillis();

	@Override
	public synchronized T update(T object) {
		T prev = updateAbs(object);
		setChange();
		return prev;
	}

	@Override
	public synchronized boolean update(Collection<T> objects) {
		boolean change = false;

		for (T object : objects) {
			T prev = updateAbs(object);
			// A change counts when the object had no previous value or differs from it by
			// areEqual; the single-object update calls setChange unconditionally instead.
			if (prev == null || !areEqual(prev, object)) {
				change = true;
			}
		}

		if (change) {
			setChange();
		}

		return change;
	}

	@Override
	public synchronized Collection<T> deleteBy(String name, String value) {
		Collection<T> ret = deleteByAbs(name, value);
		setChange();
		return ret;
	}
	
	/**
	 * With updateNow true the new observer is called at once, with a null argument, so it sees the
	 * current state without waiting for a change.
	 */
	public void addObserver(Observer o, boolean updateNow) {
	    addObserver(o);
	    if (updateNow) {
	    	o.update(this, null);
	    }
	}

	protected abstract Collection<T> deleteByAbs(String name, String value);

	protected abstract T updateAbs(T object);

	protected abstract boolean areEqual(T first, T second);

	public void setChange() {
		changeTimestamp = System.currentTimeMillis();
		
		setChanged();
		notifyObservers();
		
		persist();
	}
	
	protected void persist() {
		runPersist(new PersistAction());
	}
	
	protected void runPersist(Runnable persist) {
		(new Thread(persist)).start();
	}
	
	protected class PersistAction implements Runnable {

		@Override
		public void run() {
			try {
				// Takes the same monitor as the synchronized mutators, so serialization never runs
				// in the middle of an update; a thread started from inside update waits until that
				// update returns.
				synchronized(PersistableTable.this) {
					String serialized = Serializer.serialize(PersistableTable.this);
					boolean success = persistString(serialized);
					Log.d(TAG, "Table persistance ended: success? "+success);
				} // synchronized
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	protected boolean persistString(String content) {
		// Counts as success only when the write returns exactly 1.
		return disc.secureWriteTxtFile(getFileName(), content) == 1;
	}
	
	protected abstract String getFileName();

	public long getChangeTimestamp() {
		return changeTimestamp;
	}

	private static final String TAG = "PersistableTable";

}
