/*
 * Parses a currency history reply: the "navigator" value becomes nextUrl, and each object in the
 * "items" array becomes a Currency appended to list. A null object or a missing items array ends
 * parsing early and leaves the defaults.
 */
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.relation.Currency;
import com.umeng.comm.core.nets.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyResponse extends Response {
	
	public String nextUrl = "";
	public List<Currency> list = new ArrayList<Currency>();
	
	public CurrencyResponse(final JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJsonObject() {
		if (mJsonObject == null) {
			return;
		}
		
		// optString gives an empty string when navigator is absent.
		nextUrl = mJsonObject.optString("navigator");
		
		JSONArray arr = mJsonObject.optJSONArray("items");
		if (arr == null) {
			return;
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject item = new JSONObject();
			try {
				item = arr.getJSONObject(i);
				Currency cur = new Currency();
				cur.user_id = item.optString("user_id");
				cur.modify_time = item.optString("modify_time");
				// Amounts come from add_currency here and cur_currency below, each 0 when missing.
				cur.currency = item.optInt("add_currency");
				// action uses getString, so an item without it throws; that item is skipped and
				// later items are still parsed.
				cur.action = item.getString("action");
				cur.cause = item.optString("cause");
				cur.id = item.optString("id");
				cur.rel_id = item.optString("rel_id");
				cur.cur_currency = item.optInt("cur_currency");
				
				list.add(cur);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
}
