/*
 * Callback that NavigatorTemplateFragment invokes with a returned bitmap path.
 */
package com.dordenor.doushang.ui.view.store;

public interface ActivityResultInterface{
    public void onActivityBack(final String bitmapPath);
}
