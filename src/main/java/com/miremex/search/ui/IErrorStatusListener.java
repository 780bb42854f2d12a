package com.miremex.search.ui;

/**
 * Listener told when the search or replace buttons should change their enabled state.
 */
public interface IErrorStatusListener {

	/**
	 * Fired when the "Search" button enablement state changes
	 * 
	 * @param previousState previous state
	 * @param newState new state
	 */
	public void enableSearchChanged(boolean previousState, boolean newState);

	/**
	 * Fired when the "Replace" button enablement state changes
	 * 
	 * @param previousState previous state
	 * @param newState new state
	 */
	public void enableReplaceChanged(boolean previousState, boolean newState);

}
