/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions, not served by any registry): only what the extension calls, and the host side that hands a context its Activity and takes its status events. */
package com.adobe.fre;

import java.nio.ByteBuffer;

/** an ActionScript ByteArray: its bytes follow its length property, and are reached while acquired */
public class FREByteArray extends FREObject {
	private byte[] bytes = new byte[0];
	private ByteBuffer acquired;

	private FREByteArray() {
		super(null);
	}

	public static FREByteArray newByteArray() throws FREWrongThreadException {
		return new FREByteArray();
	}

	@Override
	public FREObject getProperty(String name) throws FREWrongThreadException {
		return name.equals("length") ? newObject(bytes.length) : super.getProperty(name);
	}

	@Override
	public void setProperty(String name, FREObject value) throws FREWrongThreadException {
		if (name.equals("length")) {
			byte[] resized = new byte[value.getAsInt()];
			System.arraycopy(bytes, 0, resized, 0, Math.min(bytes.length, resized.length));
			bytes = resized;
		} else {
			super.setProperty(name, value);
		}
	}

	public void acquire() throws FREWrongThreadException {
		acquired = ByteBuffer.wrap(bytes);
	}

	public ByteBuffer getBytes() throws FREWrongThreadException {
		if (acquired == null) {
			throw new IllegalStateException("not acquired");
		}
		return acquired;
	}

	public void release() throws FREWrongThreadException {
		acquired = null;
	}
}
