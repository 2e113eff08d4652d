/*
 * Caches the static template class tree and an initial batch of templates in a lazily created
 * singleton, built the same way as StickManager's and using its class parser. It also holds the
 * folder names and file extension that GoodsStaticTemplate uses to find encrypted template files,
 * and thin wrappers over ImageUtil for the AES work. Listing a whole class goes to the network on
 * each call.
 */
package com.syvolin.manager;

import android.content.Context;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.utils.ImageUtil;
import com.syvolin.utils.MyConstance;
import com.dordenor.doushang.data.AllConstanceData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The static template classes and the first templates of each class, loaded once from the backend
 * by the first Instance call (a network call: not on the main thread), and the template files:
 * folders and their AES encryption.
 */
public class TemplateManager {
	/**
	 * Names relative to the template folder; getNamePath turns them into absolute paths, and
	 * GoodsStaticTemplate searches the temp folder before this one.
	 */
	public static String StaticTemplatePathName = AllConstanceData.TemplatePathName + "/static";
	public static String StaticTemplateTempPathName = AllConstanceData.TemplatePathName + "/static_temp";
	/**
	 * Extension appended to the MD5 file names of stored templates.
	 */
	public static String SaveFileExs = ".st";
	private static TemplateManager instance;
	private final ArrayList<GoodsClass> classList;
	private final ArrayList<GoodsStaticTemplate> beforeTemplates;

	private TemplateManager(ArrayList<GoodsClass> classList, ArrayList<GoodsStaticTemplate> beforeTemplates) {
		this.classList = classList;
		this.beforeTemplates = beforeTemplates;
	}

	/**
	 * Constructing each GoodsStaticTemplate checks the disk for its file, so parsing here also
	 * sets each template's download state. A null class list leaves instance null and the next
	 * call retries.
	 */
	public static synchronized TemplateManager Instance(Context context) {
		if (instance == null) {
			ArrayList<GoodsClass> classes = StickManager.parseClasses(MyHttpHelper.sendGet(MyConstance.GET_CLASS_ALL_CHILD_CLASS, "?type=template"));
			if (classes != null) {
				ArrayList<GoodsStaticTemplate> before = parseTemplates(MyHttpHelper.sendGet(MyConstance.GET_STATIC_TEMPLATE_BEFORE, "?type=template"));
				instance = new TemplateManager(classes, before == null ? new ArrayList<GoodsStaticTemplate>() : before);
			}
		}
		return instance;
	}

	public synchronized void clearTemplateManager() {
		// Takes the class lock, which Instance also holds, so clearing waits for any load in
		// progress.
		synchronized (TemplateManager.class) {
			instance = null;
		}
	}

	public static String getNamePath(String name) {
		return AllConstanceData.getNamePath(name);
	}

	public static boolean aesTemplateEncrypt(String src, String dst) {
		return ImageUtil.aesEncrypt(src, dst);
	}

	/** The text of a template file written by aesTemplateEncrypt, or null. */
	public static String aesTempateDecrypt(String path) {
		// A null from ImageUtil is passed on as null; otherwise the bytes are read as UTF-8 text.
		byte[] data = ImageUtil.aesDecryptBytes(path);
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	public ArrayList<GoodsClass> getMainStaticTemplateClassList() {
		return getChildTemplateClassList(0);
	}

	public ArrayList<GoodsClass> getChildTemplateClassList(int parentId) {
		ArrayList<GoodsClass> list = new ArrayList<GoodsClass>();
		for (GoodsClass c : classList) {
			if (c.getParentId() == parentId) list.add(c);
		}
		return list;
	}

	public ArrayList<GoodsStaticTemplate> getCommonDetailClassStaticTemplate(int classId) {
		ArrayList<GoodsStaticTemplate> list = new ArrayList<GoodsStaticTemplate>();
		for (GoodsStaticTemplate t : beforeTemplates) {
			if (t.getClassId() == classId) list.add(t);
		}
		return list;
	}

	/** All templates of the class, asked from the backend; empty when it fails. */
	public ArrayList<GoodsStaticTemplate> getStaticTemplateListFromClassId(int classId) {
		ArrayList<GoodsStaticTemplate> list = parseTemplates(MyHttpHelper.sendGet(MyConstance.GET_STATIC_TEMPLATE_FROM_CLASS_ID, "?class_id=" + classId));
		return list == null ? new ArrayList<GoodsStaticTemplate>() : list;
	}

	/**
	 * Fails as a whole: one bad entry or a reply that is not an array yields null, which the
	 * callers turn into an empty list.
	 */
	private static ArrayList<GoodsStaticTemplate> parseTemplates(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<GoodsStaticTemplate> list = new ArrayList<GoodsStaticTemplate>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new GoodsStaticTemplate(o.getInt("id"), o.getInt("class_id"), o.getString("name"),
						o.getString("preview_url"), o.getString("real_url"), o.getLong("size")));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
