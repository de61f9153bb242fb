/*
 * Adds to Interceptor one check, beforeParsing, which takes a URL string and returns a boolean.
 */
package com.quatania.guguxinge.androidbridge;

public interface UrlInterceptor extends Interceptor{
    boolean beforeParsing(String url);
}
