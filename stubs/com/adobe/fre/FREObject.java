/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions, not served by any registry): only what the extension calls, and the host side that hands a context its Activity and takes its status events. */
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/** an ActionScript value: a boolean, number, String, or an object with properties */
public class FREObject {
	private Object value;
	private Map<String, FREObject> properties = new HashMap<String, FREObject>();

	FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** an instance of an ActionScript class; only "Object" is known here */
	public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
		if (!className.equals("Object")) {
			throw new IllegalArgumentException("unknown class " + className);
		}
		return new FREObject(null);
	}

	public FREObject getProperty(String name) throws FREWrongThreadException {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject value) throws FREWrongThreadException {
		properties.put(name, value);
	}

	public String getAsString() throws FREWrongThreadException {
		return (String) typed(String.class);
	}

	public int getAsInt() throws FREWrongThreadException {
		return ((Number) typed(Number.class)).intValue();
	}

	public double getAsDouble() throws FREWrongThreadException {
		return ((Number) typed(Number.class)).doubleValue();
	}

	public boolean getAsBool() throws FREWrongThreadException {
		return (Boolean) typed(Boolean.class);
	}

	private Object typed(Class<?> type) {
		if (!type.isInstance(value)) {
			throw new IllegalStateException("not a " + type.getSimpleName() + ": " + value);
		}
		return value;
	}
}
