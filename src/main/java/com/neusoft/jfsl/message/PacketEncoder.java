/*
 * Turns outgoing Packets into the frames that PacketDecoder reads. Each frame is the marker 0xF1,
 * the type and number packed into header bytes 1 and 2, a big-endian payload length in bytes 4 to
 * 7, and then the payload. File-send packets carry their 8-byte key ahead of the body, and all
 * other packets carry UTF-8 JSON.
 */
package com.neusoft.jfsl.message;

import com.neusoft.jfsl.message.model.FileSendMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class PacketEncoder extends OneToOneEncoder {

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel,
			Object msgObj) throws Exception {
		// Objects that are not Packets go down the pipeline unchanged.
		if (!(msgObj instanceof Packet)) {
			return msgObj;
		}
		Packet packet = (Packet) msgObj;
		int type = packet.getType();
		int no = packet.getNo();
		ChannelBuffer encoded = null;
		if(type == FileSendMessage.PACKET_TYPE && no == FileSendMessage.PACKET_NO) {
			if (packet instanceof FilePacket) {
				FilePacket fp = (FilePacket) packet;
				byte[] header = new byte[8];
				byte[] data = fp.getBody();
				header[0] = (byte)0xF1;
				// Example: type 9 and number 3 give 0x11 and 0x23, which the decoder unpacks back
				// to 9 and 3.
				header[1] = (byte)(type >> 3 | 0x10);
				header[2] = (byte)(type << 5 | no & 0xFF);
				header[3] = 0x01;
				// The length also counts the 8 key bytes, so the decoder can split the key from
				// the body.
				byte[] dataLength = int2Byte(data.length + 8);

				byte[] fkey = getFk(fp.getFkey());
				header[4] = dataLength[0];
				header[5] = dataLength[1];
				header[6] = dataLength[2];
				header[7] = dataLength[3];
				encoded = ChannelBuffers.buffer(header.length + data.length + 8);
				encoded.writeBytes(header);
				encoded.writeBytes(fkey);
				encoded.writeBytes(data);

			}

		} else {
			byte[] header = new byte[8];
			byte[] data = packet.getJsonData().getBytes("UTF-8");
			header[0] = (byte)0xF1;
			header[1] = (byte)(type >> 3 | 0x10);
			header[2] = (byte)(type << 5 | no & 0xFF);
			header[3] = 0x01;

			// The length is the UTF-8 byte count, not the character count.
			byte[] dataLength = int2Byte(data.length);
			header[4] = dataLength[0];
			header[5] = dataLength[1];
			header[6] = dataLength[2];
			header[7] = dataLength[3];
			encoded = ChannelBuffers.buffer(header.length + data.length);
			encoded.writeBytes(header);
			encoded.writeBytes(data);

		}
		return encoded;
	}

	/**
	 * 把long型文件描述符转换成byte数组
	 *
	 * @param fkey
	 * @return byte[]
	 */
	private byte[] getFk(long fkey) {
		byte[] bytes = new byte[8];
		for(int i =0; i < 8; i ++) {
			bytes[i] = (byte)((fkey >> ((7-i)*8))&0xff);
		}

		return bytes;
	}

	/**
	 * 把int型数据转换为byte数组
	 * @param intVal
	 * @return byte[]
	 */
	private byte[] int2Byte(int intVal) {
		// Big-endian: 300 becomes 00 00 01 2C.
		byte[] bytes = new byte[4];
		for(int i =0; i < 4; i ++) {
			bytes[i] = (byte)(intVal >> ((3-i) * 8) & 0xFF);
		}

		return bytes;
	}


}
