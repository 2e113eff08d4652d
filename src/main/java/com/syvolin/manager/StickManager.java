/*
 * Caches the sticker class tree and an initial batch of stickers in a lazily created singleton.
 * Instance fetches the classes first and builds the singleton only if they parse; the initial
 * sticker batch may fail and then becomes an empty list. Class queries filter the cached list by
 * parent id, while getSticksListFromClassId goes to the network on every call. clearStickManager
 * drops the singleton so the next Instance call loads again.
 */
package com.syvolin.manager;

import android.content.Context;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStick;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.utils.MyConstance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sticker classes and the first sticks of each class, loaded once from the backend by the
 * first Instance call (a network call: not on the main thread). Instance is null while loading fails.
 */
public class StickManager {
	private static StickManager instance;
	private final ArrayList<GoodsClass> classList;
	private final ArrayList<GoodsStick> beforeSticks;

	private StickManager(ArrayList<GoodsClass> classList, ArrayList<GoodsStick> beforeSticks) {
		this.classList = classList;
		this.beforeSticks = beforeSticks;
	}

	/**
	 * Synchronized so two threads cannot both load; a failed class load leaves instance null, so
	 * the next call repeats the requests.
	 */
	public static synchronized StickManager Instance(Context context) {
		if (instance == null) {
			ArrayList<GoodsClass> classes = parseClasses(MyHttpHelper.sendGet(MyConstance.GET_CLASS_ALL_CHILD_CLASS, "?type=stick"));
			if (classes != null) {
				ArrayList<GoodsStick> before = parseSticks(MyHttpHelper.sendGet(MyConstance.GET_STICKS_BEFORE, "?type=stick"));
				instance = new StickManager(classes, before == null ? new ArrayList<GoodsStick>() : before);
			}
		}
		return instance;
	}

	public void clearStickManager() {
		// Locks on the class, the same lock the static synchronized Instance uses, so clearing
		// cannot interleave with a load.
		synchronized (StickManager.class) {
			instance = null;
		}
	}

	public ArrayList<GoodsClass> getMainStickClassList() {
		// Top-level classes are those with parent_id 0.
		return getChildStickClassList(0);
	}

	public ArrayList<GoodsClass> getChildStickClassList(int parentId) {
		ArrayList<GoodsClass> list = new ArrayList<GoodsClass>();
		for (GoodsClass c : classList) {
			if (c.getParentId() == parentId) list.add(c);
		}
		return list;
	}

	/** The sticks of the class that came with the first load. */
	public ArrayList<GoodsStick> getCommonDetailClassStick(int classId) {
		ArrayList<GoodsStick> list = new ArrayList<GoodsStick>();
		for (GoodsStick s : beforeSticks) {
			if (s.getClassId() == classId) list.add(s);
		}
		return list;
	}

	/** All sticks of the class, asked from the backend; empty when it fails. */
	public ArrayList<GoodsStick> getSticksListFromClassId(int classId) {
		ArrayList<GoodsStick> list = parseSticks(MyHttpHelper.sendGet(MyConstance.GET_STICKS_FROM_CLASS_ID, "?class_id=" + classId));
		return list == null ? new ArrayList<GoodsStick>() : list;
	}

	/**
	 * Package-private so TemplateManager can parse its class list in the same format. A missing
	 * field or a reply that is not an array makes the whole result null rather than partial.
	 */
	static ArrayList<GoodsClass> parseClasses(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<GoodsClass> list = new ArrayList<GoodsClass>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new GoodsClass(o.getInt("id"), o.getInt("parent_id"), o.getString("name"), o.getInt("number")));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same all-or-nothing rule: one bad entry gives null, which the callers turn into an empty
	 * list.
	 */
	private static ArrayList<GoodsStick> parseSticks(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<GoodsStick> list = new ArrayList<GoodsStick>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new GoodsStick(o.getInt("id"), o.getInt("class_id"), o.getString("name"),
						o.getString("img_url"), o.getString("thumbnail_url")));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
