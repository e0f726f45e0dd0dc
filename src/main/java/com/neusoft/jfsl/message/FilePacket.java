package com.neusoft.jfsl.message;

public class FilePacket extends Packet {

	/**
	 * The file key travels with the raw body and is copied into file messages on conversion.
	 */
	private long Fkey;

	public long getFkey() {
		return Fkey;
	}

	public void setFkey(long fkey) {
		Fkey = fkey;
	}

	/**
	 * the constructor of Packet.
	 * 
	 * @param type
	 *            packet type
	 * @param no
	 *            packet No
	 */
	public FilePacket(int type, int no, byte[] body, long fkey) {
		super(type, no, body);
		Fkey = fkey;
	}

}
