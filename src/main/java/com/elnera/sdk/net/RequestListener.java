/*
 * Defines callbacks for a request result: a status with response text, an IOException, or a
 * ZQException.
 */
package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(int status, final String response);

    void onIOException(final IOException e);
    
    void onError(ZQException e);

}
