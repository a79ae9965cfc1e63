/*
 * Loads six HTML fragments from the app's assets once, into a lazily created single instance, and
 * builds dictionary pages from them by literal placeholder substitution. A fragment's %KEY% and
 * %DETAIL% are filled in, fragments are joined, and the result replaces %CONTENT% in the shared
 * template. Static helpers read assets as text, as joined lines or as bytes, strip a leading word,
 * and flatten HTML to plain text. The constructor sets the static context before its loadAsset
 * calls, because loadAsset reads assets through that field.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DictTemplates {

	/**
	 * Created on the first getInstance call, and every later call returns this same object.
	 */
	private static DictTemplates instance;
	/**
	 * Only the context passed on the first getInstance call is ever stored here.
	 */
	private static Context context;
	/** 模板文件 */
	private String templateHtml;
	/** 基本词典文件 */
	private String basicHtml;
	/** 今日一句文件 */
	private String todayWordHtml;
	/** 例句文件 */
	private String exampleHtml;
	/** 网络词典文件 */
	private String netDictHtml;
	/** 展开网络词典文件 */
	private String showNetDictHtml;

	private DictTemplates(Context context) {
		DictTemplates.context = context;
		this.templateHtml = loadAsset("templete_dict.htm");
		this.todayWordHtml = loadAsset("todayword.htm");
		this.basicHtml = loadAsset("basic.htm");
		this.netDictHtml = loadAsset("netdict.htm");
		this.showNetDictHtml = loadAsset("shownetdict.htm");
		this.exampleHtml = loadAsset("example.htm");
	}

	/**
	 * Returns "" when the asset cannot be opened; otherwise it returns the whole asset with its
	 * line breaks kept.
	 */
	public static String readAssetText(Context context, String fileName) {
		AssetManager assets = context.getAssets();
		InputStream stream = null;
		try {
			stream = assets.open(fileName);
		} catch (IOException e) {
			return "";
		}
		return readStreamText(stream);
	}

	public static String stripLeadingWord(String text, String prefix) {
		// Line breaks become spaces first, so "Hello\nworld" with prefix "hello" becomes "Hello
		// world"; its first word matches ignoring case, and "world" is returned.
		String returnString = text.replaceAll("\r|\n", " ");
		int i = returnString.indexOf(" ");
		// Text without a space is returned whole, even when it equals the prefix.
		if (i != -1) {
			String firstWord = returnString.substring(0, i);
			if (firstWord.compareToIgnoreCase(prefix) == 0)
				returnString = returnString.substring(i + 1);
		}
		return returnString;
	}

	/**
	 * Copies the stream in 100-byte chunks until read reports no bytes, and returns null on an
	 * IOException.
	 */
	private static byte[] readBytes(InputStream stream) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];
			while (true) {
				int i = stream.read(buffer, 0, 100);
				if (i <= 0)
					break;
				out.write(buffer, 0, i);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static DictTemplates getInstance(Context context) {
		if (instance == null) {
			instance = new DictTemplates(context);
		}
		return instance;
	}

	/**
	 * Joins the lines with their separators dropped, so "a\nb" yields "ab"; a read error returns
	 * what was read so far.
	 */
	private static String readStreamLines(InputStream stream) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				stringBuilder.append(line);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Parses the HTML with Html.fromHtml and copies the characters of the resulting Spanned into a
	 * plain String, so tags and styling are dropped.
	 */
	public static String htmlToText(String html) {
		@SuppressWarnings("deprecation")
		Spanned sp = Html.fromHtml(html);
		char[] arr = new char[sp.length()];
		TextUtils.getChars(sp, 0, sp.length(), arr, 0);
		return new String(arr);
	}

	public static String readAssetLines(Context context, String fileName) {
		String text = "";
		AssetManager assets = context.getAssets();
		InputStream stream;
		try {
			stream = assets.open(fileName);
			text = readStreamLines(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Returns null if the asset cannot be opened or read.
	 */
	public static byte[] readAssetBytes(Context context, String fileName) {
		byte[] bytes = null;
		AssetManager assets = context.getAssets();
		InputStream stream;
		try {
			stream = assets.open(fileName);
			bytes = readBytes(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Decodes with the platform default charset through ByteArrayOutputStream.toString; a read
	 * error returns the bytes gathered so far.
	 */
	private static String readStreamText(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				int i = stream.read(buffer);
				if (i == -1)
					break;
				out.write(buffer, 0, i);
			}
			out.close();
			stream.close();
		} catch (IOException e) {
		}
		return out.toString();
	}

	/**
	 * Works like readAssetText but uses the stored static context.
	 */
	public String loadAsset(String name) {
		InputStream stream = null;
		AssetManager assets = context.getAssets();
		try {
			stream = assets.open(name);
		} catch (IOException e) {
			return "";
		}
		return readStreamText(stream);
	}

	public String getBasicHtml() {
		return basicHtml;
	}

	/**
	 * Fills the basic fragment, appends the expand-net-dictionary fragment unchanged, and wraps
	 * the result; String.replace swaps every literal occurrence, not just the first.
	 */
	public String buildWordPage(String key, String detail) {
		String basic = getBasicHtml().replace("%KEY%", key).replace("%DETAIL%", detail);
		String content = basic + getShowNetDictHtml();
		return getTemplateHtml().replace("%CONTENT%", content);
	}

	public String getTemplateHtml() {
		return templateHtml;
	}

	public String getExampleHtml() {
		return exampleHtml;
	}

	public String buildExamplePage(String detail) {
		String content = getExampleHtml().replace("%DETAIL%", detail);
		return getTemplateHtml().replace("%CONTENT%", content);
	}

	public String getNetDictHtml() {
		return netDictHtml;
	}

	/**
	 * Works like buildWordPage, but appends the net-dictionary fragment with its own %DETAIL%
	 * taken from netDetail.
	 */
	public String buildNetDictPage(String netDetail, String key, String detail) {
		String basic = getBasicHtml().replace("%KEY%", key).replace("%DETAIL%", detail);
		String netDict = getNetDictHtml().replace("%DETAIL%", netDetail);
		String content = basic + netDict;
		return getTemplateHtml().replace("%CONTENT%", content);
	}

	public String getShowNetDictHtml() {
		return showNetDictHtml;
	}

	public String getTodayWordHtml() {
		return todayWordHtml;
	}

	/**
	 * The today-word fragment is inserted without any substitution.
	 */
	public String buildTodayWordPage() {
		return getTemplateHtml().replace("%CONTENT%", getTodayWordHtml());
	}
}
