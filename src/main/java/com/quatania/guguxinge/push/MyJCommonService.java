/*
 * Subclasses JCommonService without adding any behavior.
 */
package com.quatania.guguxinge.push;

import cn.jpush.android.service.JCommonService;

public class MyJCommonService extends JCommonService {
}
