/*
 * Reads single device values from the device token table through a ContentResolver. Every getter
 * runs the same query for ten columns and walks all rows, keeping the requested column from the
 * last row. It then closes the cursor and returns an empty string, not null, when the query gives
 * no cursor, no rows or a null value.
 */
package device.token;

import android.content.ContentResolver;
import android.database.Cursor;

public class DeviceTokenReader {

	//激活码
	public String getActiveKey(ContentResolver resolver){
		// All ten columns are requested even though each getter reads only one of them.
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		// No selection or sort order is passed, so which row comes last depends on the order the
		// provider returns.
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String key = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				// Each row overwrites key, so with rows "A" then "B" the method returns "B".
				do {
					key = cursorUti.getString(cursorUti
							.getColumnIndex("activekey"));

				} while (cursorUti.moveToNext());
			}
			// The cursor is closed only when the query returned one; a null cursor goes straight
			// to the default.
			cursorUti.close();
		}
		// Cursor.getString can give null for an SQL NULL value, which is mapped to "".
		if(key!=null){
			return key;
		}else{
			return "";
		}
	}
	//设备型号
	public String getDeviceModel(ContentResolver resolver){
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String model = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				do {
					model = cursorUti.getString(cursorUti
							.getColumnIndex("devicemodel"));

				} while (cursorUti.moveToNext());
			}
			cursorUti.close();
		}
		if(model!=null){
			return model;
		}else{
			return "";
		}
	}
	//did
	public String getDidToken(ContentResolver resolver){
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String token = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				do {
					// Reads the didtoken column; the separate token column is read by getToken.
					token = cursorUti.getString(cursorUti
							.getColumnIndex("didtoken"));

				} while (cursorUti.moveToNext());
			}
			cursorUti.close();
		}
		if(token!=null){
			return token;
		}else{
			return "";
		}
	}
	//dum
	public String getDum(ContentResolver resolver){
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String dum = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				do {
					dum = cursorUti.getString(cursorUti
							.getColumnIndex("dum"));
				} while (cursorUti.moveToNext());
			}
			cursorUti.close();
		}
		if(dum!=null){
			return dum;
		}else{
			return "";
		}
	}
	//huanid
	public String getHuanId(ContentResolver resolver){
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String id = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				do {
					id = cursorUti.getString(cursorUti
							.getColumnIndex("huanid"));

				} while (cursorUti.moveToNext());
			}
			cursorUti.close();
		}
		if(id!=null){
			return id;
		}else{
			return "";
		}
	}
	//token
	public String getToken(ContentResolver resolver){
		String[] projection = {"activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid",
				"license_type", "license_data"};
		Cursor cursorUti =  resolver.query(DeviceTokenContract.CONTENT_URI, projection, null, null, null);
		String id = "";
		if (cursorUti != null) {
			if (cursorUti.moveToFirst()) {
				do {
					// Reads the token column, not didtoken, though the local is named id.
					id = cursorUti.getString(cursorUti
							.getColumnIndex("token"));

				} while (cursorUti.moveToNext());
			}
			cursorUti.close();
		}
		if(id!=null){
			return id;
		}else{
			return "";
		}
	}
}
