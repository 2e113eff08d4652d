/*
 * createView builds the tree recursively: each node's class is created by reflection through a
 * Context constructor, its properties fill the view and a fresh set of margin layout params, and
 * its children share the same id map and scale. The top node is then forced to full width with no
 * margins, and a holder object gets the finished id map.
 */
package com.dordenor.doushang.template.json2view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.template.view.TemplateTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Builds views from the JSON the template editor writes: {"widget": class name, "properties":
 * [{"name","type","value"}], "views": [children]}. Sizes, margins and text sizes are pixels of a
 * screen "phone_width" wide, scaled to this one's width. Each "id" value gets a generated view id;
 * the holder class (with a public HashMap<String, Integer> ids) is filled with them and set as the
 * root's tag.
 */
public class DynamicView {

	public static View createView(Context context, JSONObject json, Class<?> holderClass) {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		int savedWidth = json.optInt("phone_width"), width = context.getResources().getDisplayMetrics().widthPixels;
		// A template saved on a 720 px wide screen and shown on a 1080 px one gives 1.5; without
		// phone_width the scale is 1.
		View root = createView(context, json, null, ids, savedWidth > 0 ? (float) width / savedWidth : 1f);
		if (root != null && holderClass != null) {
			try {
				Object holder = holderClass.newInstance();
				Field field = holderClass.getField("ids");
				field.set(holder, ids);
				root.setTag(holder);
			} catch (Exception e) {
				// If the holder cannot be created or has no public ids field, the root gets no
				// tag, though the views keep their ids.
				root.setTag(null);
			}
		}
		return root;
	}

	private static View createView(Context context, JSONObject json, ViewGroup parent, HashMap<String, Integer> ids, float scale) {
		View view;
		try {
			// An unknown class name or one without a Context constructor drops this node and its
			// whole subtree; for a child, it is simply not added.
			view = (View) Class.forName(json.getString("widget")).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			return null;
		}
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		JSONArray props = json.optJSONArray("properties");
		for (int i = 0; props != null && i < props.length(); i++) {
			JSONObject p = props.optJSONObject(i);
			if (p != null) {
				applyProperty(view, lp, p.optString("name"), p.optString("value"), ids, scale);
			}
		}
		// Set after the properties, so a saved width or margin on the root never takes effect.
		if (parent == null) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.leftMargin = 0;
			lp.topMargin = 0;
		}
		view.setLayoutParams(lp);
		JSONArray children = json.optJSONArray("views");
		// Children listed under a widget that is not a ViewGroup are skipped.
		if (view instanceof ViewGroup && children != null) {
			for (int i = 0; i < children.length(); i++) {
				try {
					View child = createView(context, children.getJSONObject(i), (ViewGroup) view, ids, scale);
					if (child != null) {
						((ViewGroup) view).addView(child);
					}
				} catch (JSONException e) {
					// a broken child is left out
				}
			}
		}
		return view;
	}

	private static void applyProperty(View view, ViewGroup.MarginLayoutParams lp, String name, String value,
			HashMap<String, Integer> ids, float scale) {
		try {
			switch (name) {
			case "id":
				// Each node gets a fresh id, so when two nodes share a name the map keeps the
				// later one's id.
				int id = View.generateViewId();
				view.setId(id);
				ids.put(value, id);
				break;
			case "layout_width":
				lp.width = dimen(value, scale);
				break;
			case "layout_height":
				lp.height = dimen(value, scale);
				break;
			case "layout_marginLeft":
				// Margins are rounded after scaling: 15 at scale 1.5 is 22.5, which becomes 23.
				lp.leftMargin = Math.round(Integer.parseInt(value) * scale);
				break;
			case "layout_marginTop":
				lp.topMargin = Math.round(Integer.parseInt(value) * scale);
				break;
			case "rotation":
				view.setRotation(Float.parseFloat(value));
				break;
			case "scaleX":
				view.setScaleX(Float.parseFloat(value));
				break;
			case "scaleY":
				view.setScaleY(Float.parseFloat(value));
				break;
			case "text":
				if (view instanceof TextView) ((TextView) view).setText(value);
				break;
			case "textsize":
				// Pixel units, so the text follows the width scale and not the user's font size
				// setting.
				if (view instanceof TextView) ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(value) * scale);
				break;
			case "textcolor":
				// Parsed as hex through long, so 8-digit ARGB values above 0x7FFFFFFF fit before
				// the cast; "FF000000" gives opaque black.
				if (view instanceof TextView) ((TextView) view).setTextColor((int) Long.parseLong(value, 16));
				break;
			case "texttypeface":
				if (view instanceof TemplateTextView && !"null".equals(value) && !value.isEmpty()) {
					((TemplateTextView) view).setMyTypeface(value);
				}
				break;
			case "src":
				if (view instanceof ImageView) {
					byte[] b = Base64.decode(value, Base64.DEFAULT);
					((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
				}
				break;
			default:
				break;
			}
		} catch (RuntimeException e) {
			// a value that does not parse leaves the view's default
		}
	}

	private static int dimen(String value, float scale) {
		if ("wrap_content".equals(value)) return ViewGroup.LayoutParams.WRAP_CONTENT;
		if ("match_parent".equals(value)) return ViewGroup.LayoutParams.MATCH_PARENT;
		// Any other text must be a whole number of pixels, or NumberFormatException follows, which
		// applyProperty catches.
		return Math.round(Integer.parseInt(value) * scale);
	}
}
