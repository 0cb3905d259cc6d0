/*
 * Hands out controllers by panel name from one static map; any name without an entry, null
 * included, gets the shared Default controller.
 */
package com.mividor.ipd.promix.controller;

import java.util.HashMap;
import java.util.Map;

public class ControllerFactory {
	
	// Map to hold all the Panel-to-AbstractController mappings. Map key = Panel name.
	private static Map<String, AbstractController> controllerMap = new HashMap<String, AbstractController>();
	
	static {
		controllerMap.put("Default", new AbstractController());
	}
	
	public static AbstractController getController(String panelName) {
		AbstractController controller = controllerMap.get(panelName);
		if (controller == null) {
			// Only Default is registered, so every panel shares this one instance.
			controller = controllerMap.get("Default");
		}
		return controller;
	}

}
