/*
 * Callback that Observable.notifyObservers invokes with the notifying instance and a null
 * argument.
 */
package com.dralenia.tools;

public interface Observer {

	void update(Observable observable, Object arg);
}
