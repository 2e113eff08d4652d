package com.dordenor.doushang.data;

import com.welvevia.kuaiqu.data.ImageFolder;

/** 选图界面的图片文件夹，同 kuaiqu 的 ImageFolder。 */
public class ImageFloder extends ImageFolder {
}
