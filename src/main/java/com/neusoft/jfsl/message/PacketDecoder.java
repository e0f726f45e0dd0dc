/*
 * Cuts a Netty byte stream into Packets. A frame is an 8-byte header (a marker byte above 0xF0, a
 * 5-bit type, a 5-bit number and a 4-byte big-endian payload length) followed by the payload. The
 * fields keep state between decode calls, so one frame can be built from several buffers. The
 * header path starts dataBuffer, and the continuation path tops it up. When dataBuffer holds
 * dataLength bytes, toPacket builds either a FilePacket, whose payload is led by an 8-byte key, or
 * a text Packet.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class PacketDecoder extends FrameDecoder {

	private static final String TAG = PacketDecoder.class.getSimpleName();

	private byte[] packageHeader = new byte[8];

	private int dataLength;

	private ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();

	private ByteArrayOutputStream fileDataBuffer = new ByteArrayOutputStream();

	/**
	 * True while a payload is only partly read; then every byte, even one above 0xF0, is taken as
	 * payload, not as a new header.
	 */
	private boolean has_read;

	private long fkey;

	private byte[] filePackageData;


	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		Packet packet = null;
			int bufSize = buffer.readableBytes();

			Logger.e("123456", "ChannelBuffer size : -->" + bufSize);

			// a new frame's 8-byte header is read whole: until it has come, wait for more bytes
			if (!has_read && bufSize < 8) {
				return null;
			}
			byte firstByte = buffer.readByte();
			// A frame starts only on a marker byte, with no payload pending and all 8 header bytes
			// available.
			if ((firstByte & 0xFF) > 0xf0 && bufSize >= 8 && !has_read) {
				resetPacketBuffer();
				packageHeader[0] = firstByte;
				byte[] headerBytes = new byte[7];
				buffer.readBytes(headerBytes);
				System.arraycopy(headerBytes, 0, packageHeader, 1, headerBytes.length);
				dataLength = getDataLength(packageHeader);
				// A length with its top bit set reads as negative, so the frame is dropped after
				// its header has been consumed.
				if (dataLength < 0) {
					resetPacketBuffer();
					return packet;
				}
				Logger.e("123456", "dataLength size : -->" + dataLength);
				Logger.d(TAG, "PACKET DATA LENGTH: " + dataLength);
				// Example: with bufSize 20 and dataLength 30, the 12 payload bytes present are
				// taken and the decoder waits; a later call with 18 bytes writes the first one,
				// finds 17 left and completes the frame.
				if(dataLength > (bufSize - 8)) {
					buffer.readBytes(dataBuffer, bufSize - 8);
					has_read = true;
					return packet;
				} else {
					buffer.readBytes(dataBuffer, dataLength);
					has_read = false;
				}
			} else {
				// With nothing pending, the byte is dropped, so stray bytes are skipped one per
				// call; this covers a completed frame (dataBuffer still equals dataLength) and the
				// state before any header.
				if (dataLength > dataBuffer.size()) {
					dataBuffer.write(firstByte);
					int leftLength = dataLength - dataBuffer.size();
					if (leftLength > (bufSize-1)) {
						buffer.readBytes(dataBuffer, bufSize - 1);
						has_read = true;
						return packet;
					} else {
						buffer.readBytes(dataBuffer, leftLength);
						has_read = false;
					}
				} else {
					System.out.println("Discard Bytes:" + Integer.toHexString(firstByte & 0xFF));
					return packet;
				}
			}
			Logger.e("123456", "dataBuffer size :-->" + dataBuffer.toByteArray().length);
			System.out.println("**************  onMessage  return ***************");
			packet = toPacket();

		return packet;
	}

	private Packet toPacket() {

		// Example: header bytes 0x11 and 0x23 give type (1<<3)+1 = 9 and number 0x23 & 0x1F = 3.
		int type = ((packageHeader[1] & 0x03) << 3) + ((packageHeader[2] >> 5) & 0x07);
		int no = packageHeader[2] & 0x1f;;

		Packet packet;
		String jsonData = null;
		if (type == FileReceiveMessage.PACKET_TYPE && no == FileReceiveMessage.PACKET_NO
			|| type == DownLoadMessage.PACKET_TYPE && no == DownLoadMessage.PACKET_NO) {
			// A file payload must hold its 8-byte key; a shorter one yields no packet.
			if (dataBuffer.size() < 8) {
				return null;
			}
			prepareFilePackage();
			packet = new FilePacket(type, no, filePackageData, fkey);
		} else {
			try {
				jsonData = new String(dataBuffer.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG, e, "The encoding is unsupported.");
			}
			packet = new Packet(type, no, jsonData);
		}
		return packet;
	}

	private void prepareFilePackage() {
		byte[] bytes = dataBuffer.toByteArray();
		filePackageData = new byte[bytes.length - 8];
		byte[] temp = new byte[8];
		System.arraycopy(bytes, 0, temp, 0, 8);
		System.arraycopy(bytes, 8, filePackageData, 0, bytes.length - 8);
		fkey = byte2long(temp);
	}

	public long byte2long(byte[] b) {
		// Big-endian: the bytes 00 00 00 00 00 00 01 02 give 258.
		long s0 = b[0] & 0xff;
		long s1 = b[1] & 0xff;
		long s2 = b[2] & 0xff;
		long s3 = b[3] & 0xff;
		long s4 = b[4] & 0xff;
		long s5 = b[5] & 0xff;
		long s6 = b[6] & 0xff;
		long s7 = b[7] & 0xff;

		s6 <<= 8;
		s5 <<= 16;
		s4 <<= 24;
		s3 <<= 32;
		s2 <<= 40;
		s1 <<= 48;
		s0 <<= 56;
		long s = s0 | s1 | s2 | s3 | s4 | s5 | s6 |s7;

		return s;
		}

	private void resetPacketBuffer() {
		for (int i = 0; i < packageHeader.length; i++) {
			packageHeader[i] = 0x00;
		}
		dataBuffer.reset();
		dataLength = -1;
	}

	private int getDataLength(byte[] header) {
		int len = ((header[4] & 0xFF) << 24) + ((header[5] & 0xFF) << 16)
					+ ((header[6] & 0xFF) << 8) + (header[7] & 0xFF);
		return len;
	}



}
