/*
 * Declares the localized user-interface strings for the search plug-in as public static String
 * fields. Nothing here assigns those fields, so their text comes only from the
 * NLS.initializeMessages call in the static block, which runs when the class is first initialized.
 */
package com.miremex.search.resources;

import com.miremex.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle name handed to NLS.initializeMessages in the static block below.
	 */
	private static final String BUNDLE_NAME = "com.miremex.search.resources.messages"; //$NON-NLS-1$

	/**
	 * The private constructor keeps the class from being instantiated; it is only a holder of
	 * static strings.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * noMatchesFoundFor and modelSearhCompleted are used elsewhere as String.format templates,
	 * taking the search pattern and a replacement count respectively.
	 */
	public static String search;
	public static String caseSensitive;
	public static String regularExpression;
	public static String containingText;
	public static String scope;
	public static String workspace;
	public static String selection;
	public static String regExpNotation;
	public static String replace;
	public static String skip;
	public static String replaceAll;
	public static String matchesFound;
	public static String replaceColon;
	public static String withColon;
	public static String noMatchesFoundFor;
	public static String runCurrentSearchAgain;
	public static String previousSearches;
	public static String selectTheSearchToShow;
	public static String clearHistory;
	public static String configureSearchHistorySize;
	public static String invalidHistorySize;
	public static String historyLimited;
	public static String historySize;
	public static String cancel;
	public static String close;
	public static String replace2;
	public static String modelSearhCompleted;
	public static String find;
	public static String nowhere;
	public static String referencesIn;
	public static String expandAll;
	public static String collapseAll;
	public static String history;
	public static String remove;
	public static String restoreDefault;
	public static String showNextMatch;
	public static String showPreviousMatch;
	public static String showPreviousSearches;

}
