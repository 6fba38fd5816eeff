/*
 * Writes timestamped MQTT connection events to a log file on external storage, and lists and reads
 * files there. getConnectLogUtil builds one line for a numeric event code, adding screen,
 * wake-lock and network state when the connection is lost. It passes that line to writeToSdCard
 * only when the "debug_log_falg" property is "Y" and, above API 22, only when write permission is
 * granted. writeToSdCard appends the line and starts the file over once it reaches 10,000,000
 * bytes.
 */
package com.tms.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	@SuppressLint("SdCardPath")
	private static final String SD_CARD_ROOT = "/sdcard/";

	/**
	 * getActiveNetworkInfo() returns null when no network is active. The resulting
	 * NullPointerException is caught and reported as false.
	 */
	private Boolean getNetworkIsConnected(ConnectivityManager cm) {
		try {
			return cm.getActiveNetworkInfo().isConnected();
		} catch (NullPointerException e) {
		}
		return false;
	}

	/**
	 * Reports isAvailable() of the active network, and false when there is none.
	 */
	private Boolean getNetworkType(ConnectivityManager cm) {
		try {
			return cm.getActiveNetworkInfo().isAvailable();
		} catch (NullPointerException e) {
		}
		return false;
	}

	/**
	 * BINDER SERVER AND ClIENT 로그 작성
	 * 
	 * @param ctx
	 *            Context
	 * @param logCode
	 *            Log CODE
	 * @param obj
	 *            Log MESSAGE
	 */
	public void getConnectLogUtil(Context ctx, int logCode, Object... obj)
			throws Exception {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
		ConnectivityManager cm = (ConnectivityManager) ctx	.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The message always starts with a bracketed timestamp. A logCode outside 1 to 7 matches
		// no case, so it leaves only the timestamp, with no trailing newline.
		StringBuilder message = new StringBuilder(1024);
		message.append("[" + DateUtil.convertDate(	DateUtil.getNowDate(), "yyyyMMddkkmmss",
					"yyyy/MM/dd kk:mm:ss")	+ "]");

		switch (logCode) {
		case 1:
			// Codes 1, 3 and 7 read obj[0] and obj[1], and codes 2, 4 and 5 read obj[0]. Passing
			// fewer arguments throws ArrayIndexOutOfBoundsException.
			message.append(String.format("[mqttServear::Connect] Succsess Connect ClientID -> %s, KeepAliveTime -> %ss\n",obj[0], obj[1]));
			break;
		case 2:
			message.append(String.format("[mqttServer::ConnectionLost] pm.isScreenOn():%s, wl.isHeld():%s, cm.getActiveNetworkInfo().isAvailable():%s, cm.getActiveNetworkInfo().isConnected():%s, 3g:%s, wifi:%s, Exceptoion:%s\n",
					"" + pm.isScreenOn(),
					"" + wl.isHeld(),
					"" + getNetworkType(cm),
					"" + getNetworkIsConnected(cm),
					"" + (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()),
					"" + (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()),
					obj[0]));
			break;
		case 3:
			// The %d placeholders need integer arguments. Other types make String.format throw
			// IllegalFormatConversionException.
			message.append(String.format("[mqttServer::Reconnect] Rescheduling connection in %dms, Interval Count -> %d\n",obj[0], obj[1]));
			break;
		case 4:
			message.append(String.format("[mqttServer::ConnectChange] Connectivity changed: connected = %s\n",obj[0]));
			break;
		case 5:
			message.append(String.format("[mqttServer::RestartReceiver] Intent Action -> %s\n", obj[0]));
			break;
		case 6:
			message.append(String.format("[mqttServer::Disconnect] MQTTBinder Client Disconnect\n"));
			break;
		case 7:
			message.append(String.format("[mqttServer::KeepAlive] MQTTBinder KeepAlive Client ID -> %s, Count ->  %s\n",obj[0], obj[1]));
			break;
		}

		if (ProPertiesFileUtil.getString(ctx, "debug_log_falg").equals("Y")) {
			// From API 23 onward, storage access is a runtime permission. If it is denied, the
			// event is only reported through CLog and nothing is written to the file.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (ContextCompat.checkSelfPermission(ctx,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					CLog.e("PERMISSION_GRANTED");
					writeToSdCard("tms_file", "sdk_Log.txt",
							message.toString());
				} else {
					CLog.e("PERMISSION_DENIED");
				}
			} else {
				writeToSdCard("tms_file", "sdk_Log.txt",
						message.toString());
			}
		}
		message.delete(0, message.length());
	}

	/**
	 * SDCard 디렉토리 안의 파일 리스트 조회
	 */
	public List<String> getFileNameListFromSdCard(String dirName, String extension) {
		List<String> ret = new ArrayList<String>();

		File dir = new File(SD_CARD_ROOT + dirName);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// listFiles() can return null, for example for a path that is not a directory. In that
			// case the loop runs over an empty array and the method returns an empty list.
			for (File file : files != null ? files : new File[0]) {
				// A null or empty extension returns every entry. Otherwise a name matches when the
				// extension appears anywhere in it, so ".txt" also matches "a.txt.bak".
				if (extension == null || "".equals(extension)) {
					ret.add(file.getName());
				} else if (file.getName().indexOf(extension) > -1) {
					ret.add(file.getName());
				}
			}
		}

		return ret;
	}

	/**
	 * SDCard 파일 읽기
	 */
	public String readFromSdCard(String dirName, String fileName) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The directory and file names are joined with no separator, so dirName must end in "/".
		// For example, "tms_file/" and "sdk_Log.txt" give "/sdcard/tms_file/sdk_Log.txt". A
		// missing file throws FileNotFoundException.
		BufferedReader in = new BufferedReader(new FileReader(SD_CARD_ROOT + dirName + fileName));
		String str;
		try {
			while ((str = in.readLine()) != null) {
			    // Every line, the last one included, gets "\n" appended, so "\r\n" endings in the
			    // file come back as "\n".
			    sb.append(str).append("\n");
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

	/**
	 * SDCard 파일 쓰기
	 */
	public void writeToSdCard(String dirName, String fileName, String content) throws Exception {
		File SDCardpath = Environment.getExternalStorageDirectory();
		File dir = new File(SDCardpath, dirName);
		// Creates only one directory level, and its result is ignored, so an existing directory is
		// fine. The file itself is then resolved under the fixed "/sdcard/" root.
		dir.mkdir();

		File file = new File(SD_CARD_ROOT + dirName, fileName);
		if (!file.exists()) {
			file.createNewFile();
		} else {
			// Size cap: once the file reaches 10,000,000 bytes it is deleted and recreated empty,
			// so the next write starts a fresh log.
			if (file.length() >= 10000000) {
				file.delete();
				file.createNewFile();
			}
		}

		// Opens in append mode, so each call adds to the end of the file. The finally block closes
		// the writer even if the write fails.
		FileWriter fos = new FileWriter(file, true);
		BufferedWriter bfw = new BufferedWriter(fos);
		String strContent = new String(content.getBytes("UTF-8"), "UTF-8");
		try {
			bfw.write(strContent);
		} finally {
			bfw.close();
		}
	}

}
