/*
 * Fixed 32-entry identifier stored as shorts, normally each in 0..255, with a cached hex string
 * and display string. Each setter rewrites id, then recomputes the strings it was not given, so
 * the caches follow id. Ordering, equality and hashCode read only id.
 */
package net.dortevo.xctool;

import android.support.v4.media.session.a_2;

import java.io.Serializable;
import java.util.Random;

import annotation.ModelMarker;

@ModelMarker
public
class XCXID
	implements Serializable, XCObject
{
	private static final String TAG = XCXID.class.getSimpleName();

	private String hexString, userString;

	private short id[];
	static public final int IDSIZE = 32;

	private String extract2hex()
	{
		StringBuilder strb = new StringBuilder();

		for (int i = 0; i < IDSIZE; i++) {
			String hex = String.format("%02X", Short.valueOf(id[i]));
			strb.append(hex);
		}
		return strb.toString();
	}

	/**
	 * Reading stops at the first zero entry, and entries outside printable ASCII 0x20 to 0x7E
	 * become '?'.
	 */
	private String extract2str()
	{
		StringBuilder strb = new StringBuilder();

		for (int i = 0; i < IDSIZE; i++) {
			short v = id[i];
			if (v == 0) {
				break;
			}
			else if (v < 0x20 || v > 0x7E) {
				strb.append('?');
			}
			else {
				strb.append((char) v);
			}
		}

		return strb.toString();
	}

	public void clear()
	{
		for (int i = 0; i < IDSIZE; i++) {
			id[i] = 0;
		}
		hexString = "";
		userString = "";
	}

	/**
	 * Lexicographic over all 32 entries; the first differing entry decides.
	 */
	public int compareTo(XCXID obj)
	{
		for (int i = 0; i < IDSIZE; i++) {
			if (id[i] < obj.id[i])
				return -1;
			if (id[i] > obj.id[i])
				return 1;
		}

		return 0;
	}

	/**
	 * Only the first min(length, 32) entries are compared, so an ID from "abcdef" matches "abc"
	 * with 0.
	 */
	public int compareToString(String userString)
	{
		int size = Math.min(userString.length(), IDSIZE);
		XCXID userID = new XCXID().setFromString(userString);

		for (int i = 0; i < size; i++) {
			if (id[i] < userID.id[i]) {
				return -1;
			}
			if (id[i] > userID.id[i]) {
				return 1;
			}
		}

		return 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		return this.compareTo((XCXID) obj) == 0;
	}

	/**
	 * offset and bits count characters of the display string, not bits, and the slice is parsed as
	 * hex. For display "00ff", offset 2 and bits 2 give 0xff = 255. Returns null when the range
	 * passes 32 or the display string.
	 */
	public Long extractNumber(int offset, int bits)
	{
		int end = offset + bits;

		if (offset > IDSIZE || end > IDSIZE || end > getString().length()) {
			return null;
		}

		return Long.parseLong(getString().substring(offset, end), 16);
	}

	@Override
	public byte[] getBytes()
	{
		byte[] buff = new byte[IDSIZE];
		for (int i = 0; i < IDSIZE; i++) {
			buff[i] = (byte) id[i];
		}
		return buff;
	}

	@Override
	public String getHexString()
	{
		return hexString;
	}

	@Override
	public String getString()
	{
		return userString;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		long result = 1;
		// Packs each group of four entries with shifts of 24, 16, 8 and 0, folds the eight groups
		// with 31 in a long, then truncates to int.
		for (int i = 0; i < IDSIZE / 4; i++) {
			result = prime * result + ((((long) id[i * 4]) << 24) +
							(((long) id[i * 4 + 1]) << 16) +
							(((long) id[i * 4 + 2]) << 8) +
							(id[i * 4 + 3]));
		}
		return (int) result;
	}

	/**
	 * True when all 32 entries are zero, as after clear or the no-argument constructor.
	 */
	public boolean isEmpty()
	{
		final XCXID empty = new XCXID();
		return this.compareTo(empty) == 0;
	}

	public XCXID setFromHexString(String str)
	{
		// Two hex characters fill one entry, high nibble first, up to 64 characters: "A5" gives
		// 10, then 10 << 4 | 5 = 165. With an odd length the last entry keeps one nibble, so "ABC"
		// leaves id[1] at 12.
		byte buff[] = str.getBytes();
		int size = Math.min(str.length(), 64);
		clear();
		for (int i = 0; i < size; i++) {
			byte ch = buff[i];

			if (i % 2 == 0) {
				id[i / 2] = (short) Character.digit(ch, 16);
			}
			else {
				id[i / 2] <<= 4;
				id[i / 2] |= (short) Character.digit(ch, 16);
			}
		}
		// The given text is kept as the hex string as is; the display string is rebuilt from id.
		hexString = str;
		userString = extract2str();
		return this;
	}

	public XCXID setFromRandom()
	{
		Random rnd = new Random();

		for (int i = 0; i < IDSIZE; i++) {
			// The random value is cut to a byte and moved into 0..255: 0x1F3 becomes byte -13,
			// then 243.
			int val = (short) (byte) rnd.nextInt(0x8000);
			if (val < 0)
				val += 0x100;
			id[i] = (short) val;
		}

		hexString = extract2hex();
		userString = extract2str();

		return this;
	}

	public XCXID setFromString(String str)
	{
		int size = Math.min(str.length(), IDSIZE);
		char cbuff[] = str.toCharArray();

		clear();

		for (int i = 0; i < size; i++) {
			// Each char is cast to a short; characters past 32 are dropped from id but kept in the
			// display string.
			id[i] = (short)cbuff[i];
		}

		hexString = extract2hex();
		userString = str;

		return this;
	}

	/**
	 * The text is read as hex, not as display text.
	 */
	public XCXID(String str)
	{
		this();
		setFromHexString(str);
	}

	public XCXID(XCXID other)
	{
		this();
		hexString = other.hexString;
		userString = other.userString;

		try {
			// The display string is round-tripped through UTF-8; a failure only logs and keeps the
			// copied string.
			byte utf8[] = userString.getBytes("UTF8");
			userString = new String(utf8, "UTF8");
		} catch (Exception ex) {
			a_2.logError(TAG, "failed on getBytes");
		}

		if (other.id != null) {
			id = other.id.clone();
		}
	}

	public XCXID(byte[] buff)
	{
		this();
		for (int i = 0; i < IDSIZE; i++) {
			// Negative bytes get 0x100 added, so -1 becomes 255; buff needs at least 32 bytes.
			id[i] = (short) buff[i];
			if (id[i] < 0)
				id[i] += 0x100;
		}
		hexString = extract2hex();
		userString = extract2str();
	}

	public XCXID()
	{
		id = new short[IDSIZE];
		hexString = "";
		userString = "";
	}
}
