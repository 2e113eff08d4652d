package com.syvolin.myutils;

import android.content.Context;

// 文档分类JSON的本地缓存
public class DocumentLocalSaveUtil {
    private static final String NAME = "syvolin_document";

    public static String getDocumentCategory(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("document_category", null);
    }

    public static void setDocumentCategory(Context context, String json) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("document_category", json).commit();
    }
}
