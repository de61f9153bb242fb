/*
 * Empty abstract base that adds no members to SimpleResponseHandler.
 */
package com.renvivex.android.module.paykit;

import com.renvivex.network.SimpleResponseHandler;

abstract public class PayServiceBase extends SimpleResponseHandler {

}
