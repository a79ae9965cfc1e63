/*
 * Caches a batch of public-account articles as a JSON string together with its update time in
 * "weixinmp". parseItems turns that string into a flat display list: first a group header carrying
 * the formatted update date, then one entry per element of the "items" array.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储微信公众号的文章信息
 */
@Table(name="weixinmp")
public class WeixinMP extends Model {
	

	/**
	 * 更新时间
	 */
	@Column(name="update_time")
	public long updateTime;
	
	/**
	 * JSON格式的数据
	 */
	@Column(name="data")
	public String data;
	
	/**
	 * 格式化时间戳
	 * @param timestamp 时间戳(seconds)
	 * @param format 默认 yyyy-MM-dd
	 */
	public static String formatTime(long timestamp, String format) {
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd";
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Date expects milliseconds, so the seconds value is multiplied by 1000. For example,
		// 86400 becomes 86,400,000 ms, which is one day after the epoch.
		Date date = new Date(timestamp * 1000L);
		return dateFormat.format(date);
	}
	
	
	/**
	 * 解析data字段中的文章列表
	 */
	public List<WeixinMPItem> parseItems () {
		String strData = this.data;
		long timestamp = this.updateTime;
		List<WeixinMPItem> items = new ArrayList<WeixinMPItem>();
		try {
			// If data is not valid JSON or has no "items" array, the exception is printed and an
			// empty list is returned, because the header is added only after the array is found.
			JSONObject obj = new JSONObject(strData);
			JSONArray jsonItems = obj.getJSONArray("items");
			
			// 加入第一条数据，内容为更新时间
			WeixinMPItem tmpHeader = new WeixinMPItem();
			tmpHeader.title = formatTime(timestamp, null);
			tmpHeader.itemType = "mp_group";
			items.add(tmpHeader);
			
			for (int i = 0; i < jsonItems.length(); i++) {
				JSONObject jsonItem = jsonItems.getJSONObject(i);
				WeixinMPItem item = new WeixinMPItem();
				item.title = jsonItem.getString("title");
				item.url = jsonItem.getString("url");
				item.thumbUrl = jsonItem.getString("thumb_url");
				item.thumbQianyiUrl = jsonItem.getString("thumb_qianyi_url");
				item.author = jsonItem.getString("author");
				item.thumbLocal = jsonItem.getString("thumb_local");
				item.guid = jsonItem.getString("guid");
				// Every key read here is required. A missing key throws JSONException, and the
				// items already added are still returned.
				item.viewedCount = jsonItem.getLong("viewed_count");
				item.updateTime = timestamp;
				// For example, three JSON items yield "mp_group", "mp_head", "mp_article",
				// "mp_article".
				if (i == 0) {
					item.itemType = "mp_head";
				} else {
					item.itemType = "mp_article";
				}
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

}
