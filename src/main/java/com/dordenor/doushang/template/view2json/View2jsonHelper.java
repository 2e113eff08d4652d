/*
 * Turns an Android View into a JSON description: the class name under the widget key, plus a
 * properties array of name/type/value entries. Position, size, text and scale are read by calling
 * public no-argument getters through reflection, with method names taken from View2jsonProperty,
 * while rotation is read directly.
 */
package com.dordenor.doushang.template.view2json;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View2jsonHelper {

	/**
	 * Builds {"widget": className, "properties": [...]}. Left and top become layout_marginLeft and
	 * layout_marginTop, so a view at left 10 and top 20 that is 100 wide and 50 high yields
	 * entries with values "10", "20", "100" and "50", all typed dimen.
	 */
	private JSONObject  getTextViewInfo(View view)throws JSONException{
		
		String key =  View2jsonProperty.WIDGET;
		String value = view.getClass().getName();
		JSONObject widget = toJsonObject(key, value);
		
		/**
		 * 左
		 */
		int left = (Integer) getFieldValue(View2jsonProperty.GET_LEFT, view);
		/**
		 * 上
		 */
		int top = (Integer) getFieldValue(View2jsonProperty.GET_TOP, view);
		
		/**
		 * 宽
		 */
		int width = (Integer) getFieldValue(View2jsonProperty.GET_WIDTH, view);
		/**
		 * 高
		 */
		int height = (Integer) getFieldValue(View2jsonProperty.GET_HEIGHT, view);
		
		// Each property is a map of name, type and value; the order of this list fixes the order
		// of the output array.
		List<Map<String, String>>  list = new ArrayList<Map<String, String>>();
		Map<String, String>  property;
		
		property =new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.ID);
		// The id entry always carries the fixed value "testClick" with an empty type.
		property.put(View2jsonProperty.KEY_TYPE, "");
		property.put(View2jsonProperty.KEY_VALUE, "testClick");
		list.add(property);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.LAYOUT_WIDTH);
		property.put(View2jsonProperty.KEY_TYPE, "dimen");
		property.put(View2jsonProperty.KEY_VALUE, String.valueOf(width));
		list.add(property);
		
		property = new HashMap<String, String>();
		float rotation = view.getRotation();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.ROTATION);
		property.put(View2jsonProperty.KEY_TYPE, "float");
		property.put(View2jsonProperty.KEY_VALUE, String.valueOf(rotation));
		list.add(property);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.LAYOUT_HEIGHT);
		property.put(View2jsonProperty.KEY_TYPE, "dimen");
		property.put(View2jsonProperty.KEY_VALUE, String.valueOf(height));
		list.add(property);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.LAYOUT_MARGINLEFT);
		property.put(View2jsonProperty.KEY_TYPE, "dimen");
		property.put(View2jsonProperty.KEY_VALUE, String.valueOf(left));
		list.add(property);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.LAYOUT_MARGINTOP);
		property.put(View2jsonProperty.KEY_TYPE, "dimen");
		property.put(View2jsonProperty.KEY_VALUE, String.valueOf(top));
		list.add(property);
		
		/**
		 * 文本
		 */
		Object textValue = getFieldValue(View2jsonProperty.GET_TEXT,view);
		// Text is the only optional entry: a view without a getText method makes getFieldValue
		// return null, and the entry is skipped. A CharSequence result is stored through toString.
		String text = textValue != null ? textValue.toString() : null;
		
		if (text != null) {
			property = new HashMap<String, String>();
			property.put(View2jsonProperty.KEY_NAME, View2jsonProperty.TEXT);
			property.put(View2jsonProperty.KEY_TYPE, "string");
			property.put(View2jsonProperty.KEY_VALUE, text);
			list.add(property);
		}
		
		// The Integer and Float casts unbox the reflective result, so these getters must exist on
		// the view and return a value.
		float scaleX = (Float) getFieldValue(View2jsonProperty.GET_SCALEX, view);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, "scaleX");
		property.put(View2jsonProperty.KEY_TYPE, "float");
		property.put(View2jsonProperty.KEY_VALUE, "" + scaleX);
		list.add(property);
		
	    float scaleY = (Float) getFieldValue(View2jsonProperty.GET_SCALEY, view);
		
		property = new HashMap<String, String>();
		property.put(View2jsonProperty.KEY_NAME, "scaleY");
		property.put(View2jsonProperty.KEY_TYPE, "float");
		property.put(View2jsonProperty.KEY_VALUE, scaleY + "");
		list.add(property);
		
		/* 
		 * java 实体类转换成json
		 */
		JSONObject jsonObject;
		JSONArray properties = new JSONArray();
		for (Map<String, String> map : list)
		{
			jsonObject = new JSONObject();
			
			Set<String> keys =  map.keySet();
			// Key order inside each JSON object follows HashMap iteration, not insertion order.
			for (String name : keys)
			{
				jsonObject.put(name, map.get(name));
			}
			properties.put(jsonObject);
		}
		
		widget.put(View2jsonProperty.PROPERTIES, properties);
		
		Log.d("zzd", "widget:" + widget);
		return widget;
	}
	
	private JSONObject toJsonObject(String key,String value)throws JSONException
	{
		JSONObject jsonobj = new JSONObject();
		// JSONObject.put returns the same object, so this yields an object with one key.
		return jsonobj.put(key, value);
	}
	
	/**
	 * 利用反射获得对象指定参数属性值
	 * 
	 * @param methodName
	 * @param view
	 * @return Object
	 */
	private Object getFieldValue(String methodName, Object view) {
		try {
			// getMethod finds only public methods, including inherited ones, so getters declared
			// on a View superclass are found; any lookup or invocation error is swallowed and
			// reported as null.
			Method m = view.getClass().getMethod(methodName);
			return m.invoke(view);
		} catch (Exception e) {
		}
		return null;
	}
	
	public static void view2json()
	{
	}
	
}
