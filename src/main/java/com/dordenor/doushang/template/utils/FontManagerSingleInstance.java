/*
 * Caches Typeface objects by asset name or file path in one lazily created shared instance, so
 * each font is loaded once per process. Asset lookups expect the font to exist, while file lookups
 * fall back to the default typeface.
 */
package com.dordenor.doushang.template.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class FontManagerSingleInstance {
    private HashMap<String, Typeface> TypefaceMap;

    private static FontManagerSingleInstance instance;

    /**
     * Created and initialised on the first call; later calls return the same object and its map.
     */
    public static FontManagerSingleInstance instance() {
        if (instance == null) {
            instance = new FontManagerSingleInstance();
            instance.init();
        }
        return instance;
    }

    private void init() {
        TypefaceMap = new HashMap<String, Typeface>();
    }

    public Typeface getTypefaceByAssetFontName(Context ctx, String name) {
        // A cached typeface is returned without touching the context.
        if (TypefaceMap.containsKey(name)) return TypefaceMap.get(name);
        Typeface typeface = Typeface.createFromAsset(ctx.getResources()
                .getAssets(), name);
        TypefaceMap.put(name, typeface);
        return typeface;
    }

    /**
     * Returns the default typeface for no path, "/Default", a missing file or a failed load. Only
     * successful loads are cached, so those cases are retried on every call.
     */
    public Typeface getTypefaceByFontPath(Context ctx, String name) {
        if (TypefaceMap.containsKey(name)) return TypefaceMap.get(name);

        Typeface typeface = Typeface.create(Typeface.DEFAULT, 0);
        if (name == null || name.equalsIgnoreCase("/Default")) return typeface;
        File fontFile = new File(name);
        if (fontFile.exists()) {
            try {
                typeface = Typeface.createFromFile(name);
                if (typeface != null) {
                    TypefaceMap.put(name, typeface);
                }
            } catch (Exception e) {
                // A file that fails to load is marked for deletion when the VM exits, and the
                // default typeface is returned.
                fontFile.deleteOnExit();
                typeface = Typeface.create(Typeface.DEFAULT, 0);
            }
        }
        return typeface;
    }

}
