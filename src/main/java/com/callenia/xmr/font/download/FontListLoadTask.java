/*
 * Fetches one page of fonts for a category on a background thread and delivers it through
 * FontListCallback. After onStart it reports 3 with an empty list when offline. Otherwise it
 * parses any cached list for the category and passes it to onCached. Then, if json_enabled is set,
 * it requests cid, pageindex, pagesize and orderby from the configured server. onResult gets 0
 * with the parsed fonts, or 4 with an empty list when the request throws, returns nothing, or the
 * JSON won't parse.
 */
package com.callenia.xmr.font.download;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.net.HttpClient;
import com.callenia.xmr.font.prefs2.PrefsHelper;
import com.callenia.xmr.font.util.AppUtils;
import com.callenia.xmr.font.util.DebugLog;
import com.callenia.xmr.font.util.NetUtil;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontListLoadTask extends Thread {

	private static final String TAG = FontListLoadTask.class.getSimpleName();
	private final FontListCallback callback;
	private final Context context;

	private final int pageIndex;
	private final int categoryId;
	private final String orderBy;

	public FontListLoadTask(Context context, FontListCallback callback,
			int categoryId, String orderBy, int pageIndex) {

		super();

		this.context = context;

		this.categoryId = categoryId;
		this.orderBy = orderBy;
		this.pageIndex = pageIndex;
		this.callback = callback;
	}

	/**
	 * Reads {static_server, fonts:[...]} into FontItems in array order. A url or preview field
	 * that doesn't start with http gets static_server put in front of it, so a url of /f/a.apk
	 * becomes static_server followed by /f/a.apk. A missing or mistyped key in any font makes the
	 * whole result null instead of a partial list.
	 */
	private ArrayList<FontItem> parseFonts(String jsonString) {

		ArrayList<FontItem> newFontList = new ArrayList<FontItem>();

		try {
			DebugLog.debugWithTag("parseJsonResult", jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);

			String staticServer = jsonObject.getString("static_server");

			JSONArray fontArray = jsonObject.getJSONArray("fonts");

			for (int i = 0; i < fontArray.length(); i++) {
				FontItem font = new FontItem();
				JSONObject fontObject = fontArray.getJSONObject(i);
				font.displayName = fontObject.getString("name");
				font.size = fontObject.getLong("size");
				font.url = fontObject.getString("url");
				{
					if (!font.url.startsWith("http")) {
						font.url = staticServer + font.url;
					}
				}

				font.apkMd5 = fontObject.getString("apk_md5");
				font.listPreview = fontObject.getString("preview_in_list");
				{
					if (!font.listPreview.startsWith("http")) {
						font.listPreview = staticServer + font.listPreview;
					}
				}

				font.pagePreview = fontObject.getString("preview_in_page");
				{
					if (!font.pagePreview.startsWith("http")) {
						font.pagePreview = staticServer + font.pagePreview;
					}
				}

				font.uploader = fontObject.getString("uploader");
				font.popularity = fontObject.getInt("score");
				font.date = fontObject.getLong("date");
				
				newFontList.add(font);
			}

			// An empty fonts array returns an empty list, which the caller still reports as
			// success.
			return newFontList;

		} catch (Exception e) {
			// a malformed list is no list: the caller reports it as a failed load
			newFontList = null;
		}

		return newFontList;
	}

	@Override
	public void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		if (null == this.callback) {
			return;
		}

		this.callback.onStart();

		ArrayList<FontItem> fontList = new ArrayList<FontItem>();

		if (!NetUtil.isNetworkAvailable(this.context)) {
			this.callback.onResult(3,
					fontList);
			return;
		}
		
		// 读缓存
		final String cachePath = String.format(
				"ofc_txt_%d.txt", this.categoryId);
		List<String> cachedCategoryItemList = AppUtils.readConfLines(
				this.context, cachePath);
		if (cachedCategoryItemList != null) {
			StringBuilder sb = new StringBuilder();
			for (String line : cachedCategoryItemList) {
				sb.append(line);
			}
			ArrayList<FontItem> cachedFontList = parseFonts(sb.toString());
			if (cachedFontList != null) {
				this.callback.onCached(cachedFontList);
			}
		}

		// Stays empty when json_enabled is off, so onResult gets 4 after any cached list has been
		// delivered.
		String jsonString = "";

		if (PrefsHelper.getBoolean(this.context,
				"json_enabled", false)) {
			// 加载网络json数据
			final HashMap<String, String> httpGetParams = new HashMap<String, String>();
			httpGetParams.put("cid", String.valueOf(this.categoryId));
			httpGetParams.put("pageindex", String.valueOf(this.pageIndex));
			// The page size is fixed at 12, and pageIndex is passed through as given.
			httpGetParams.put("pagesize",
					String.valueOf(12));

			httpGetParams.put("orderby", this.orderBy);

			final String fontResourceUrl = NetUtil
					.buildUrl(PrefsHelper.getString(
							this.context,
							"json_server_url",
							"http://json.typefacelab.example"),
							PrefsHelper.getString(
									this.context,
									"json_path_font",
									"/font/getEntries"),
							httpGetParams);

			try {
				Request clientRequest = new Request.Builder()
						.url(fontResourceUrl).build();

				HttpClient httpClient = com.callenia.xmr.font.net.HttpClient
						.getInstance();
				Request httpRequest = clientRequest;

				// A blocking call. A failed request or a null body throws and is reported as 4.
				String responseText = httpClient.getClient()
						.newCall(httpRequest).execute().body().string();
				jsonString = responseText;

			} catch (Exception e1) {
				this.callback
						.onResult(
								4,
								fontList);
				return;
			}
		}

		if (TextUtils.isEmpty(jsonString)) {
			this.callback.onResult(4,
					fontList);
			return;
		}

		ArrayList<FontItem> newFontList = parseFonts(jsonString);
		if (newFontList == null) {
			this.callback.onResult(4,
					fontList);
			return;
		}

		this.callback.onResult(0,
				newFontList);
	}

	public interface FontListCallback {

		void onStart();

		void onResult(int resultCode, ArrayList<FontItem> newFontList);

		void onCached(ArrayList<FontItem> cachedFontList);
	}
}
