/*
 * Contract for accepting one incoming chat message frame, reporting the outcome as a boolean.
 */
package com.obbedex.business.wechat.service.chat.logic;

import com.obbedex.business.wechat.service.chat.netty.bean.Proto;

public interface IMsgService {

	boolean receive(Proto proto);
}
