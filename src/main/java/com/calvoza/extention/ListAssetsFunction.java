/*
 * Lists the top level of the bundled assets and returns the names as one semicolon-separated
 * string.
 */
package com.calvoza.extention;

import android.content.res.AssetManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.IOException;

public class ListAssetsFunction implements FREFunction {

	public static final String FUNCTION_NAME = "listAssets";

	@Override
	public FREObject call(final FREContext ctx, FREObject[] arg1) {

		FREObject result = null;
		try {
			result = FREObject.newObject(false);
			AssetManager am = ctx.getActivity().getAssets();
			try {
				String assetNames[] = am.list("");
				String allAssetNames = "";
				// Names a, b and c become "a;b;c", and an empty listing leaves the empty string. A
				// listing IOException returns its message instead, and any other failure returns
				// its message through the outer handler.
				if(assetNames.length > 0){
					for(int i=0;i<assetNames.length;i++){
						if(i==0){
							allAssetNames = assetNames[i];
						}else {
							allAssetNames = allAssetNames + ";" + assetNames[i];
						}
					}
				}
				result = FREObject.newObject(allAssetNames);
			} catch (IOException e1) {
				result = FREObject.newObject(e1.getMessage());
			}
		} catch (Exception e2) {
			try {
				result = FREObject.newObject(e2.getMessage());
			} catch (FREWrongThreadException e3) {
				return result;
			}
		}
		return result;
	}

}
