/*
 * Builds the locally stored API and private logs into one payload, sends it to "collectLog.m", and
 * prunes the days that were sent. request asks getParam for a payload that reads rows through mDB
 * for as many days as DateUtil.diffOfDate counts from the given start date to today. A null
 * payload means no rows were found, and then nothing is sent. On a "000" reply, requiredResultProc
 * deletes those days, moves the stored "yesterday" key to today and sets "oneday_log" to "Y",
 * which DeviceCert.setCollectLog reads before it starts another collection.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.Logs;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectLog extends BaseRequest {

	public CollectLog(Context context) {
		super(context);
	}
	
	/**
	 * Returns the key with the largest value. Because the test is <=, a tie goes to the key met
	 * later in iteration, and an empty map gives "". Example: {"1": 3, "0": 7} gives "0".
	 */
	private String getMaxTime(HashMap<String, Long> map){
        long lastValue = 0;
        String lastKey = "";

        Set<String> keySet=map.keySet();
        for(String key: keySet){
            long value=map.get(key);

            if(lastValue<=value){
                lastKey= key;
                lastValue= value;
            }
        }
		return lastKey;
	}
	
	/**
	 * Walks the same day range that getParam read, starting from the stored "yesterday" key rather
	 * than the request argument, and deletes one day of rows per step.
	 */
	private boolean requiredResultProc(JSONObject json){
		try {
			// delete log data
			String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
			long lastDate = DateUtil.diffOfDate(yesterday, DateUtil.getNowDateMo());
			for(int i=0; i< lastDate; i++){
				mDB.deleteLog(yesterday);
				yesterday = DateUtil.getTomorrowDate(yesterday);
			}
			
			// Saving today as the new start means the next collection begins where this one
			// stopped.
			DataKeyUtil.setDBKey(mContext,"yesterday", DateUtil.getNowDateMo());
			DataKeyUtil.setDBKey(mContext, "oneday_log", "Y");
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Keeps the largest value seen for each key, so the map holds each log value's longest single
	 * gap within the hour. Example: with "1" mapped to 5, a new 3 leaves 5 and a new 8 replaces
	 * it.
	 */
	private void setHashMapDate(HashMap<String, Long>map, long value, String key){
		if(map.containsKey(key)){
			long beforeValue= Long.valueOf(map.get(key));
			if(value < beforeValue) value = beforeValue;
		}
		map.put(key, value);
	}
	
	public JSONObject getParam(String yesterday) {
		try {
			JSONObject dateJson = new JSONObject();
			String dataKey = "";
			String nowDate = DateUtil.getNowDateMo();
			String reqDate = yesterday;
			// Day count for the loop below. Zero or less runs no day, so no row is found and the
			// method returns null.
			long lastDate = DateUtil.diffOfDate(reqDate, nowDate);
			Boolean isExist = false;
			
			// Pass 0 collects "A" rows under "apiLogs" and pass 1 collects "P" rows under
			// "privateLogs". Both passes cover the same days because reqDate is reset after each
			// pass.
			for(int kind=0; kind < 2; kind++){
				JSONObject data = new JSONObject();
				JSONObject lastLogJson = new JSONObject();
				JSONObject privateLogJson = new JSONObject();
				Cursor c = null;
				
				for(int dayCount=0; dayCount < lastDate; dayCount++){
					// Each day's entry is built from that day's rows only.
					HashMap<String, Long> map = new HashMap<String, Long>();
					JSONArray apiArray = new JSONArray();
					
					StringBuilder sb = new StringBuilder(1024);
					StringBuilder maxLogSb = new StringBuilder(1024);
					// Starting values before the first private row. A compareLog of "-1" means
					// there is no previous value yet, so the first same-hour gap is not credited
					// to any key.
					String compareTime= "000000";
					String compareLog= "-1";
					String compareHour = "00";
					int position = 0;
					if(kind == 0){
						c = mDB.selectLog("A", reqDate);
						dataKey = "apiLogs";
					} else if(kind == 1){
						c = mDB.selectLog("P", reqDate);
						dataKey = "privateLogs";
					}
					
					while(c.moveToNext()){
						isExist = true;
						Logs logs = new Logs(c);
						//API LOG
						if("A".equals(logs.logFlag)  && "Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {

							lastLogJson.put("time", logs.time);
							lastLogJson.put("api", logs.api);
			
							String param = logs.param;								
							lastLogJson.put("param", param);
			
							String result = logs.result;
							lastLogJson.put("result", result);
							
							apiArray.put(lastLogJson);
							
							// A fresh object is needed for each row, because the one just put into
							// apiArray is still referenced there.
							lastLogJson = new JSONObject();
						
						// PRIVATE LOG
						} else if("P".equals(logs.logFlag)  && "Y".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"))) {
							String time = logs.time;
							// The first two characters of the time serve as the hour key that
							// groups private rows.
							String hour = time.substring(0, 2);
							// Gap from the previous private row to this one, credited to the
							// previous row's value (compareLog), since that value held during the
							// gap.
							long minute = DateUtil.diffOfTime(compareTime, time, reqDate);
							if(hour.equals(compareHour)){
								sb.append(logs.privateLog);
								if(!compareLog.equals("-1")){
									setHashMapDate(map, minute, compareLog);
								}
							}else{
								// On an hour change the previous hour is closed. Its text is cut
								// to the last 10 characters (12 characters "abcdefghijkl" become
								// "cdefghijkl"), its longest-held value is appended to maxLogSb,
								// the map is cleared and sb restarts with this row.
								String logString = sb.toString();
								if(logString.length() >= 10){
									logString = logString.substring(logString.length() - 10, logString.length());
								}
								setHashMapDate(map, minute, compareLog);
								
								privateLogJson.put(compareHour, logString);
								sb.delete(0, sb.length());
								sb.append(logs.privateLog);
								
								maxLogSb.append(getMaxTime(map) + "|");
								map.clear();
							}
							
							// On the cursor's last row the current hour is closed the same way.
							// "S" gets the per-hour winners joined by "|" with the trailing "|"
							// removed, so "1|0|" becomes "1|0".
							if(c.getCount()-1 == position){
								String logString = sb.toString();
								if(logString.length() >= 10){
									logString = logString.substring(logString.length() - 10, logString.length());
								}

								maxLogSb.append(getMaxTime(map) + "|");
								privateLogJson.put(hour, logString);
								privateLogJson.put("S", maxLogSb.toString().substring(0, maxLogSb.length() - 1));
							}
							compareLog = logs.privateLog;
							compareHour = hour;
							compareTime = time;
							position++;

						}
						// LOG END
					}
					c.close();
					
					//하루단위 홀더
					if(kind == 0){
						data.put(reqDate, apiArray);
						reqDate = DateUtil.getTomorrowDate(reqDate);
					} else if(kind == 1){
						data.put(reqDate, privateLogJson);
						// privateLogJson is declared outside the day loop, so it is replaced after
						// each day's object is stored.
						privateLogJson = new JSONObject();
						reqDate = DateUtil.getTomorrowDate(reqDate);
					}
				}
				//api/private 홀더
				dateJson.put(dataKey, data);
				reqDate = yesterday;
			}
			
			// Null only when neither pass found a single row.
			if(!isExist){
				return null;
			} else {
				return dateJson;
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void request(String yesterday, APIManager.APICallback apiCallback) {
		try{
			JSONObject param = getParam(yesterday);
			// With nothing to send, the method returns without ever calling apiCallback.
			if(param == null){
				return;
			}
			
			mApiManager.call("collectLog.m", param, new APIManager.APICallback() {
				
				@Override
				public void response(String code, JSONObject json) {
					if("000".equals(code)) {
						requiredResultProc(json);
					}
					if(apiCallback != null) apiCallback.response(code, json);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
