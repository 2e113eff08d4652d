package com.syvolin.utils;

import net.sourceforge.simcpux.MD5;

public class MD5Config {

	// 由任意字符串生成固定的MD5名字（缓存文件名等）
	public static String generatePassword(String source) {
		return MD5.getMessageDigest(String.valueOf(source).getBytes());
	}
}
