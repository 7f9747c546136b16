package com.calvoza.extention;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.Map;

/**
 * The extension's start: the AIR runtime creates it and calls the context's functions by name.
 */
public class CalvozaExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		// Every context, whatever contextType is, gets the function map from CalvozaExtHelp. The
		// runtime looks functions up in it by name.
		return new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				return CalvozaExtHelp.getCalvozaFunctions();
			}

			@Override
			public void dispose() {
			}
		};
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}
}
