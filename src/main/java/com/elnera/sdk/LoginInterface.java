/*
 * Declares one callback that receives a login status and a message.
 */
package com.elnera.sdk;

public interface LoginInterface {

    void loginFinish(String status, String message);
}
