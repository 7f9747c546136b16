/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnera.sdk.net;

public class AsyncRunner {

}
