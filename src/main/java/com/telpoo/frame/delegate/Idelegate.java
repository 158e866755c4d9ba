package com.telpoo.frame.delegate;

/**
 * Callback of dialogs and deferred actions: a result value and a task code.
 */
public interface Idelegate {
	void callBack(Object value, int where);
}
