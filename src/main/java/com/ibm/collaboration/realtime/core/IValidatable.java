package com.ibm.collaboration.realtime.core;

/**
 * An object that checks its own state, such as the values of a form.
 */
public interface IValidatable {

	/**
	 * @return the messages of the errors found; null or empty when valid
	 */
	String[] validate();
}
