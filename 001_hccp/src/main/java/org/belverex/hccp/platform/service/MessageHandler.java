package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * 消息处理者
 */
abstract class MessageHandler
{
	/**
	 * 执行请求
	 * @param msg 消息
	 */
	abstract void invoke(Message msg);
}
