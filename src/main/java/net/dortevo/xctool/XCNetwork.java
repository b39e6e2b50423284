/*
 * Serializable description of a network interface: ID, flags, MAC, address, mask, broadcast, name
 * and description. Constructors copy the MAC and address objects so instances share none of them.
 * Equality goes through compareTo, which matches by ID when both sides have valid IDs and
 * otherwise by all address and text fields.
 */
package net.dortevo.xctool;

import java.io.Serializable;

import annotation.ModelMarker;

@ModelMarker
public
class XCNetwork
	implements Serializable
{

	/**
	 * Marks an ID that compareTo does not match on; the no-argument constructor uses 0, not this
	 * value.
	 */
	static public final long INVALID_ID = -1;

	private long id;
	private int flags;
	private MacAddress mac;
	private XCAddress address, mask, broadcast;
	private String name, desc;

	public XCNetwork()
	{
		id = 0;
		flags = 0;
		mac = new MacAddress();
		address = new XCAddress();
		mask = new XCAddress();
		broadcast = new XCAddress();
		name = "";
		desc = "";
	}

	public XCNetwork(long id, MacAddress mac, XCAddress address, XCAddress mask, XCAddress broadcast, int flags, String name, String desc)
	{
		this.id = id;
		this.flags = flags;
		this.mac = new MacAddress(mac);
		this.address = new XCAddress(address);
		this.mask = new XCAddress(mask);
		this.broadcast = new XCAddress(broadcast);
		this.name = name;
		this.desc = desc;
	}

	public XCNetwork(XCNetwork other)
	{
		id = other.id;
		flags = other.flags;
		mac = new MacAddress(other.mac);
		address = new XCAddress(other.address);
		mask = new XCAddress(other.mask);
		broadcast = new XCAddress(other.broadcast);
		name = other.name;
		desc = other.desc;
	}

	/**
	 * Reports only equality, 0 or -1, not an order. Two valid IDs decide alone, so networks with
	 * equal IDs match even when their addresses differ.
	 */
	public int compareTo(XCNetwork obj)
	{
		if ((this.getID() != INVALID_ID) && (obj.getID() != INVALID_ID)) {
			return this.getID() == obj.getID() ? 0 : -1;
		}

		// Each flag ends true only when the field is non-null on both sides and then equal; a null
		// on either side makes the networks unequal.
		boolean hasAddress = (this.address != null) && (obj.address != null);
		boolean hasMask = (this.mask != null) && (obj.mask != null);
		boolean hasBroadcast = (this.broadcast != null) && (obj.broadcast != null);
		boolean hasName = (this.name != null) && (obj.name != null);
		boolean hasDesc = (this.desc != null) && (obj.desc != null);

		if (hasAddress) {
			hasAddress = address.equals(obj.address);
		}

		if (hasMask) {
			hasMask = mask.equals(obj.mask);
		}

		if (hasBroadcast) {
			hasBroadcast = broadcast.equals(obj.broadcast);
		}

		if (hasName) {
			hasName = name.equals(obj.name);
		}

		if (hasDesc) {
			hasDesc = desc.equals(obj.desc);
		}

		return hasAddress && hasMask && hasBroadcast && hasName && hasDesc ? 0 : -1;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}

		return this.compareTo((XCNetwork) obj) == 0;
	}

	public long getID()
	{
		return id;
	}

	@Override
	public String toString()
	{
		// Fields are joined with "/"; a null field is skipped, so a null address makes the string
		// start with "/".
		String buffer = "";

		if (address != null){
			buffer += address.toStringIP();
		}

		if (mask != null) {
			buffer += "/" + mask.toStringIP();
		}

		if (broadcast != null) {
			buffer += "/" + broadcast.toStringIP();
		}

		if (name != null) {
			buffer += "/" + name;
		}

		if (desc != null) {
			buffer += "/" + desc;
		}

		return buffer;
	}
}
