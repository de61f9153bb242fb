/*
 * Marker interface with no methods; UrlInterceptor extends it.
 */
package com.quatania.guguxinge.androidbridge;

public interface Interceptor {
}
