/*
 * Stand-in: MQTTBinder calls this class in Paho's logging package, which Paho 1.2.5 does not have.
 * It turns the reason code in an MqttException's text into Paho's own message for that code.
 */
package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLog {
	private static final Pattern REASON_CODE = Pattern.compile("\\((\\d+)\\)");

	/** "Connection lost (32109) - java.io.EOFException" gives "32109: Connection lost"; text without a code comes back as it is. */
	public static String getMessageByResponseCode(String exceptionText) {
		if (exceptionText == null) return "";
		Matcher matcher = REASON_CODE.matcher(exceptionText);
		if (!matcher.find()) return exceptionText;
		int code = Integer.parseInt(matcher.group(1));
		return code + ": " + new MqttException(code).getMessage();
	}
}
