/*
 * Callback that receives true or false once a re-login attempt ends.
 */
package com.hc.zhuijujiang.service;

/**
 * 重新登录的结果回调
 */
public interface ReLoginReturnListene {

	void LoginReturn(boolean success);
}
