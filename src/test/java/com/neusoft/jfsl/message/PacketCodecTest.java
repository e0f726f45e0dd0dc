/*
 * Registers the send and receive classes of private chat, then encodes a send message into a frame
 * and checks its 8-byte header and its total length. It then rewrites the message number to 2 and
 * decodes the frame back into a Packet. MessageConvertUtils turns that Packet into the receive
 * class, which must carry the original sender and content.
 */
package com.neusoft.jfsl.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.neusoft.jfsl.message.model.PrivateChatRecvMessage;
import com.neusoft.jfsl.message.model.PrivateChatSendMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A private chat message goes through MessageConvertUtils, PacketEncoder and PacketDecoder and
 * comes back with its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketCodecTest {

	@Test
	public void chatMessageFrameRoundTrips() {
		// Both registrations are needed: the first lets convert(sent) build a packet, and the
		// second lets convert(packet) at the end pick PrivateChatRecvMessage for type 2, no 2.
		MessageConvertUtils.register(PrivateChatSendMessage.PACKET_TYPE, PrivateChatSendMessage.PACKET_NO, PrivateChatSendMessage.class);
		MessageConvertUtils.register(PrivateChatRecvMessage.PACKET_TYPE, PrivateChatRecvMessage.PACKET_NO, PrivateChatRecvMessage.class);
		PrivateChatSendMessage sent = new PrivateChatSendMessage();
		sent.setSource(1001);
		sent.setTarget(1002);
		sent.setContent("你好, neighbour");

		EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new PacketEncoder());
		encoder.offer(MessageConvertUtils.convert(sent));
		ChannelBuffer frame = encoder.poll();

		// The expected body also fixes the key order From, Content, To.
		byte[] json = "{\"From\":1001,\"Content\":\"你好, neighbour\",\"To\":1002}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] header = new byte[8];
		frame.getBytes(0, header);
		// The header is lead 0xF1, then 0x10 (type 2 >> 3 | 0x10), then 0x41 (2 << 5 | 1), then
		// 0x01, then the body length as a big-endian int. The body is shorter than 256 bytes, so
		// only the last length byte is non-zero.
		assertArrayEquals(new byte[] { (byte) 0xF1, 0x10, 0x41, 0x01, 0, 0, 0, (byte) json.length }, header);
		assertEquals(8 + json.length, frame.readableBytes());

		// the server's answer to the receiver: same frame with no 2
		frame.setByte(2, (2 << 5) | 2);
		DecoderEmbedder<Packet> decoder = new DecoderEmbedder<Packet>(new PacketDecoder());
		decoder.offer(frame);
		Packet packet = decoder.poll();
		assertEquals(2, packet.getType());
		assertEquals(2, packet.getNo());
		PrivateChatRecvMessage received = (PrivateChatRecvMessage) MessageConvertUtils.convert(packet);
		assertEquals(1001, received.getSource());
		assertEquals("你好, neighbour", received.getContent());
	}
}
