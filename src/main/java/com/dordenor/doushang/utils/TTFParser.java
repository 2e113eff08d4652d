/*
 * parse moves through the file with RandomAccessFile seeks. It finds the name table's offset in
 * the table directory, then walks the name records and decodes those with name id 1.
 */
package com.dordenor.doushang.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the family name (name table, name id 1) of a TrueType/OpenType font file. A Chinese
 * (0x0804) Windows name wins over the others.
 */
public class TTFParser {

	public String parse(String fileName) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(fileName, "r")) {
			f.seek(4);
			int numTables = f.readUnsignedShort();
			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				// Table records start at byte 12 and are 16 bytes each (tag, checksum, offset,
				// length); the checksum is skipped below.
				f.seek(12 + i * 16L);
				byte[] tag = new byte[4];
				f.readFully(tag);
				if ("name".equals(new String(tag, StandardCharsets.US_ASCII))) {
					f.skipBytes(4);
					// The mask reads the offset as unsigned 32-bit.
					nameOffset = f.readInt() & 0xffffffffL;
					break;
				}
			}
			if (nameOffset < 0) {
				throw new IOException("no name table: " + fileName);
			}
			f.seek(nameOffset + 2);
			int count = f.readUnsignedShort();
			long strings = nameOffset + f.readUnsignedShort();
			String result = null;
			for (int i = 0; i < count; i++) {
				// Name records start 6 bytes into the table and are 12 bytes each: platform,
				// encoding (skipped), language, name id, length and string offset.
				f.seek(nameOffset + 6 + i * 12L);
				int platform = f.readUnsignedShort();
				f.skipBytes(2);
				int language = f.readUnsignedShort();
				int nameId = f.readUnsignedShort();
				int length = f.readUnsignedShort();
				int offset = f.readUnsignedShort();
				// The first name-id-1 record is taken, and a later one replaces it only if it is
				// platform 3 with language 0x0804. For records on platform 1, platform 3, and
				// platform 3 with 0x0804, the first is read, the second skipped and the third
				// read.
				if (nameId != 1 || (result != null && !(platform == 3 && language == 0x0804))) {
					continue;
				}
				byte[] bytes = new byte[length];
				f.seek(strings + offset);
				f.readFully(bytes);
				// Platform 1 strings are read as single-byte Latin-1, all others as UTF-16
				// big-endian.
				result = new String(bytes, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
			}
			if (result == null || result.isEmpty()) {
				throw new IOException("no font name: " + fileName);
			}
			return result;
		}
	}
}
