/*
 * Formats a Unix time in seconds as a Chinese relative phrase or, past 30 days, as a date.
 */
package com.ixvilio.kuaikan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	/**
	 * 将时间(秒)转换为相对时间(xx分钟前等),超过30天显示日期
	 */
	public static String formatTimeAgo(String timeString) {
		String timeAgo;
		// Throws NumberFormatException on a non-numeric string.
		long time = Long.parseLong(timeString);

		long currentTime = System.currentTimeMillis() / 1000;

		// Each later step overrides the text: 90 minutes gives "1小时前", 10 days gives "1周前", and 31
		// days gives a yyyy-MM-dd date. A time later than now gives negative minutes.
		int minutes = (int) ((currentTime - time) / 60);
		int hours;
		if (minutes >= 60) {
			hours = minutes / 60;
			timeAgo = hours + "小时前";
		} else {
			timeAgo = minutes + "分钟前";
			hours = 0;
		}

		int days;
		if (hours >= 24) {
			days = hours / 24;
			timeAgo = days + "天前";
		} else {
			days = 0;
		}

		if (days >= 7) {
			int weeks = days / 7;
			timeAgo = weeks + "周前";
		}

		if (days > 30) {
			long millis = time * 1000;
			if (millis <= 0) {
				timeAgo = "";
			} else {
				Date d = new Date(millis);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				timeAgo = sdf.format(d);
			}
		}

		return timeAgo;
	}

}
