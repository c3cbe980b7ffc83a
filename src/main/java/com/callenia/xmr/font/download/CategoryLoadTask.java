/*
 * Loads the font category tree on a background thread and hands it to CategoryCallback. After
 * onStart it reports 3 with an empty list when there is no network. Otherwise it first parses the
 * cached ofc_c.conf lines and passes them to onCached, then fetches fresh JSON when the
 * json_enabled preference is set. onResult then gets 0 with the new tree, or 4 with an empty list
 * when the request throws, the response is empty or the JSON won't parse.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.callenia.xmr.font.entry.FontNode;
import com.callenia.xmr.font.net.HttpClient;
import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.NetUtil;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLoadTask extends Thread {

	private static final String TAG = CategoryLoadTask.class.getSimpleName();
	private final CategoryCallback callback;
	private final Context context;

	public CategoryLoadTask(Context context, CategoryCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Turns {"categories":[{cid,pid,name,count}...]} into a forest. Every entry is indexed by cid
	 * before any linking, so a child may appear before its parent in the array. pid 0 marks a
	 * root; each other entry is attached to its parent's children, and an entry whose parent is
	 * absent is logged and dropped. Roots come back in HashMap iteration order, not array order.
	 * Returns null if any field is missing or has the wrong type.
	 */
	private ArrayList<FontNode> parseCategories(String categoryJson) {
		ArrayList<FontNode> categoryList = new ArrayList<FontNode>();
		HashMap<Integer, FontNode> cache = new HashMap<Integer, FontNode>();
		try {

			JSONObject jsonObject = new JSONObject(categoryJson);

			JSONArray categoryArray = jsonObject.getJSONArray("categories");
			for (int i = 0; i < categoryArray.length(); i++) {
				FontNode categoryItem = new FontNode();
				JSONObject categoryObject = categoryArray.getJSONObject(i);
				categoryItem.cid = categoryObject.getInt("cid");
				categoryItem.pid = categoryObject.getInt("pid");
				categoryItem.name = categoryObject.getString("name");
				categoryItem.count = categoryObject.getInt("count");
				// A repeated cid replaces the earlier entry, so only the last entry with that id
				// survives.
				cache.put(categoryItem.cid, categoryItem);
			}
		} catch (Exception e) {
			// a malformed list is no list: the caller reports it as a failed load
			return null;
		}

		for (Map.Entry<Integer, FontNode> entry : cache.entrySet()) {
			FontNode entryItem = entry.getValue();
			int pid = entryItem.pid;
			if (pid == 0) {
				categoryList.add(entryItem);
			} else {
				FontNode csItem = cache.get(pid);
				if (csItem != null) {
					csItem.children.add(entryItem);
				} else {
					Log.w(TAG, "invaild category entry:" + entryItem);
				}
			}
		}

		return categoryList;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (null == this.callback) {
			return;
		}
		this.callback.onStart();
		ArrayList<FontNode> categoryList = new ArrayList<FontNode>();
		if (!NetUtil.isNetworkAvailable(this.context)) {
			this.callback.onResult(3,
					categoryList);
			return;
		}
		// 读缓存
		List<String> categoryLines = AppUtils.readConfLines(this.context,
				"ofc_c.conf");
		// The lines are joined with no separator before parsing, and a cache that fails to parse
		// is skipped without a callback.
		if (categoryLines != null) {
			StringBuilder sb = new StringBuilder();
			for (String line : categoryLines) {
				sb.append(line);
			}
			ArrayList<FontNode> cachedCategoryList = parseCategories(sb.toString());
			if (cachedCategoryList != null) {
				this.callback.onCached(cachedCategoryList);
			}
		}

		// Stays empty when json_enabled is false, which leads to result 4 below.
		String jsonString = "";
		if (PrefsHelper.getBoolean(this.context,
				"json_enabled", false)) {
			// 加载网络json数据
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("orderby", "name");

			final String categoryResourceUrl = NetUtil
					.buildUrl(PrefsHelper.getString(
							this.context,
							"json_server_url",
							"http://json.typefacelab.example"),
							PrefsHelper.getString(
									this.context,
									"json_path_category",
									"/font/getCategories"),
							params);

			try {
				Request clientRequest = new Request.Builder()
						.url(categoryResourceUrl).build();

				HttpClient httpClient = com.callenia.xmr.font.net.HttpClient
						.getInstance();
				Request httpRequest = clientRequest;

				// execute() is synchronous, so this thread waits for the response. Any failure,
				// including a null body, is caught below.
				String responseText = httpClient.getClient()
						.newCall(httpRequest).execute().body().string();

				jsonString = responseText;

			} catch (Exception e) {
				this.callback.onResult(
						4,
						categoryList);
				return;
			}
		}

		if (TextUtils.isEmpty(jsonString)) {
			this.callback.onResult(4,
					categoryList);
			return;
		}

		ArrayList<FontNode> newCategoryList = this.parseCategories(jsonString);
		if (newCategoryList == null) {
			this.callback.onResult(4,
					categoryList);
			return;
		}

		this.callback.onResult(0,
				newCategoryList);
	}

	public interface CategoryCallback {
		void onStart();

		void onResult(int resultCode, ArrayList<FontNode> categoryList);

		void onCached(ArrayList<FontNode> categoryList);
	}
}
