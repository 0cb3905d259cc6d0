/*
 * Keeps one locale and its default message bundle as static state, so a changeLocale call through
 * any controller changes what every controller returns. Bundles, date-time formats and number
 * formats are all built for that shared locale.
 */
package com.mividor.ipd.promix.controller;

import com.mividor.ipd.promix.ui.PromixClient;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class AbstractController {
	
	static Logger logger = Logger.getLogger(AbstractController.class);
	
	static Locale currentLocale = new Locale("en", "US");	// default Locale
	
	static final String DEFAULT_MESSAGE_BUNDLE_NAME = "com.mividor.ipd.promix.ui.PromixClient";
	/**
	 * Loaded during class initialization, after currentLocale above, so it starts as the en_US
	 * bundle.
	 */
	protected static ResourceBundle defaultMessages = ResourceBundle.getBundle(DEFAULT_MESSAGE_BUNDLE_NAME, currentLocale);

	public AbstractController() {
	}
	
	public void changeLocale(String language, String country)
	{
		currentLocale = new Locale(language, country);
		// Reloaded here so later lookups of the default bundle follow the new locale.
		defaultMessages = ResourceBundle.getBundle(DEFAULT_MESSAGE_BUNDLE_NAME, currentLocale);
	}
	
	public Locale getLocale()
	{
		return currentLocale;
	}
	
	// Load a resourcebundle 
	public ResourceBundle getResourceBundleForComponent(String name)
	{
		// First check if it's the PromixClient default messages bundle
		// (Passing the name by fully qualified Class name)
		if (PromixClient.class.getName().equals(name))
		{
			// Only this name returns the cached bundle; any other name is looked up for the
			// current locale on each call.
			return defaultMessages;
		}
		return ResourceBundle.getBundle(name, currentLocale);
	}
	
	// Returns a DateFormat for Locale
	public DateFormat getDateTimeFormatForLocale()
	{
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, currentLocale);
	}
	
	public NumberFormat getNumberFormatForLocale() {
		return NumberFormat.getNumberInstance(currentLocale);
	}
}
