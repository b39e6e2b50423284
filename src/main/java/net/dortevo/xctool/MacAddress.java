/*
 * Holds a MAC address as raw bytes; copies clone the array.
 */
package net.dortevo.xctool;

public
final class MacAddress
{
	public byte[] macBytes;

	public MacAddress()
	{
	}

	public MacAddress(MacAddress other)
	{
		if (other.macBytes != null) {
			macBytes = other.macBytes.clone();
		}
	}

	@Override
	public final String toString()
	{
		if (macBytes == null) {
			return "";
		}

		StringBuilder strb = new StringBuilder();

		for (byte b : macBytes) {
			// %02X prints each byte unsigned with no separator, so {0x0A, -1} gives "0AFF".
			String hex = String.format("%02X", Byte.valueOf(b));
			strb.append(hex);
		}
		return strb.toString();
	}
}
