/*
 * Sends the purchase text message twice and reports the outcome with a toast; BuyListener unlocks
 * the full game only when this returns true.
 */
package com.BrideDex;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.Toast;

public final class SmsPurchaser {

	private String destination = "10650000000";
	private String message = "YOUR_PRODUCT_CODE";

	/**
	 * Send an SMS to the predetermined recipient to purchase the application
	 */
	public final boolean sendPurchaseSms(GameMidlet context) {

		SmsManager smsManager = SmsManager.getDefault();
		try {
			PendingIntent.getBroadcast(context, 0, new Intent(), 0);

			for (int i = 0; i < 2; i++)
				smsManager.sendTextMessage(destination, null, message, null,
						null);

			// Success is read from the airplane-mode setting being off, not from delivery, since
			// both sends pass null sent and delivery intents.
			if (android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 0) {

				Toast.makeText(context, "购买成功,谢谢支持!", Toast.LENGTH_LONG).show();

				return true;
			} else {
				Toast.makeText(context, "发送短信失败", Toast.LENGTH_LONG).show();
				return false;
			}

		} catch (Exception e) {
			// Any exception from the sends, such as a missing SMS permission, returns false.
			Toast.makeText(context, "发送短信失败", Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
