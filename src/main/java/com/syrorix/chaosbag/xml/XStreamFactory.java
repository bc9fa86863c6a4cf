/*
 * Provides one shared XStream instance, created on first request with the calling thread's context
 * class loader and with annotations read from five data classes. Any failure while loading them
 * prints the stack trace and exits the process.
 */
package com.syrorix.chaosbag.xml;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;

public class XStreamFactory {

	private static XStream converter;

	/**
	 * Built lazily, under the lock, so no caller sees a converter before its annotations are processed.
	 */
	public static synchronized XStream getXmlConverter() {
		if (converter == null) {
			initConverter();
		}
		return converter;
	}

	private static synchronized void initConverter() {
		if(converter != null) {
			// double check for concurrency
			return;
		}
        converter = new XStream();
        // XStream resolves classes through the class loader of the thread that first requests it.
        converter.setClassLoader(Thread.currentThread().getContextClassLoader());
        try {
			processAllAnnotations(converter);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	private static void processAllAnnotations(XStream xstream) throws ClassNotFoundException, IOException {
		// Classes are looked up by name, so a missing one throws ClassNotFoundException and
		// reaches the exit path in initConverter.
		xstream.processAnnotations(Class.forName("com.syrorix.chaosbag.data.TokenBag"));
		xstream.processAnnotations(Class.forName("com.syrorix.chaosbag.data.TokenEffect"));
		xstream.processAnnotations(Class.forName("com.syrorix.chaosbag.data.ScenarioListing"));
		xstream.processAnnotations(Class.forName("com.syrorix.chaosbag.data.Campaign"));
		xstream.processAnnotations(Class.forName("com.syrorix.chaosbag.data.CampaignList"));
	}

}
