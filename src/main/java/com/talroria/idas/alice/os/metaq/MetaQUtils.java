/*
 * A stateless static helper. The partition is written as a JSON number, and fastjson serializes
 * the payload together with the envelope in a single call.
 */
package com.talroria.idas.alice.os.metaq;

import com.alibaba.fastjson.JSONObject;

/**
 * MetaQ消息工具
 */
public class MetaQUtils {

	/**
	 * 消息正文：JSON {"topic":..., "partition":..., "data":...}
	 */
	public static String toMetaQMessage(String topic, Object data, int partition) {
		JSONObject message = new JSONObject();
		message.put("topic", topic);
		message.put("partition", partition);
		message.put("data", data);
		return message.toJSONString();
	}
}
