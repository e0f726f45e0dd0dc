/*
 * Converts between wire packets and message objects using a registry that maps a (type, no) pair
 * to a Message class. Classes must be registered first; both convert methods throw
 * IllegalArgumentException for unregistered input. Ordinary packets carry JSON, which Gson reads
 * or writes using only @Expose fields. File transfer messages travel as FilePacket, with raw body
 * bytes and an fkey.
 */
package com.neusoft.jfsl.message;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.FileSendMessage;
import com.neusoft.jfsl.message.model.Message;

/**
 * Java Bean和Packet互相转换的工具类
 *
 */
public class MessageConvertUtils {

	// Java Bean对应的Class和Typ、No的映射
	private static final SparseArray<Class<? extends Message>> TYP_CLS_MAPPING;

	// 静态初始化
	static {
		// Keyed by (type << 5) + no; for example type 3, no 2 gives 96 + 2 = 98.
		TYP_CLS_MAPPING = new SparseArray<Class<? extends Message>>();
	}

	/**
	 * Packet===>Message
	 * 
	 * @param packet
	 * @return
	 */
	public static Message convert(Packet packet) {
		// 返回值
		Message message = null;

		int type = packet.getType();
		int no = packet.getNo();
		if (!MessageConvertUtils.hasRegistered(type, no)) {
			throw new IllegalArgumentException("The message type and no is not regist.(type: " + type + " no: " + no + ")");
		}

		// Json 数据
		String json = "";

		int key = ((type << 5) + no);
		// FilePacket bodies are raw bytes rather than JSON, so only the two file message types are
		// built by hand; a registered FilePacket matching neither leaves message null.
		if (packet instanceof FilePacket) {
			if (packet.getType() == FileReceiveMessage.PACKET_TYPE && packet.getNo() == FileReceiveMessage.PACKET_NO) {
				FileReceiveMessage temp = new FileReceiveMessage();
				temp.setBody(packet.getBody());
				temp.setFkey(((FilePacket) packet).getFkey());
				message = temp;
			} else if (packet.getType() == DownLoadMessage.PACKET_TYPE && packet.getNo() == DownLoadMessage.PACKET_NO) {
				DownLoadMessage temp = new DownLoadMessage();
				temp.setFkey(((FilePacket) packet).getFkey());
				temp.setBody(packet.getBody());
				message = temp;
			}

		} else {
			// 取得json字符串
			json = packet.getJsonData();
			// 设置Java Bean
			message = MessageConvertUtils.json2Message(json, MessageConvertUtils.TYP_CLS_MAPPING.get(key));
		}

		return message;
	}

	/**
	 * Message===>Packet
	 * 
	 * @param message
	 * @return
	 */
	public static Packet convert(Message message) {
		// 返回值
		Packet packet = null;

		// 不合法的Message
		if (!MessageConvertUtils.hasRegistered(message.getClass())) {
			throw new IllegalArgumentException("The Message class is not regist.(" + message.getClass() + ")");
		}

		// Reverse lookup by class identity; if one class was registered under several keys, the
		// lowest key is used, since SparseArray keeps its keys sorted.
		int key = MessageConvertUtils.TYP_CLS_MAPPING.keyAt(MessageConvertUtils.TYP_CLS_MAPPING.indexOfValue(message.getClass()));

		// Decoding the key: 98 >> 5 = 3 and 98 & 0x1f = 2. This recovers the pair only when no
		// lies in 0..31, since larger values spill into the type bits.
		int type = key >> 5;
		int no = key & 0x1f;

		// 构造Gson的Officer
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		if (message instanceof FileSendMessage) {
			FileSendMessage fsm = (FileSendMessage) message;
			packet = new FilePacket(type, no, fsm.getData(), fsm.getFkey());
		} else {
			packet = new Packet(type, no, gson.toJson(message));
		}

		return packet;
	}

	/**
	 * 注册Typ、No 与 Class
	 * 
	 * @param type
	 * @param no
	 * @param clazz
	 */
	public static void register(int type, int no, Class<? extends Message> clazz) {

		// Registering a class under a key already in use replaces the earlier class.
		int key = (type << 5) + no;

		// 注册
		MessageConvertUtils.TYP_CLS_MAPPING.put(key, clazz);
	}

	/**
	 * 取得packet的class的映射
	 * 
	 * @param type
	 * @param no
	 * @return
	 */
	public static boolean hasRegistered(int type, int no) {
		int key = (type << 5) + no;

		return MessageConvertUtils.TYP_CLS_MAPPING.indexOfKey(key) >= 0;
	}

	/**
	 * 是否已经注册该类型
	 * 
	 * @param clazz
	 * @return
	 */
	public static boolean hasRegistered(Class<? extends Message> clazz) {
		return MessageConvertUtils.TYP_CLS_MAPPING.indexOfValue(clazz) >= 0;
	}

	/**
	 * JSON --> message class
	 * 
	 * @param jsonData
	 * @param clazz
	 * @return
	 */
	private static <T> T json2Message(String jsonData, Class<T> clazz) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		T message = gson.fromJson(jsonData, clazz);
		return message;
	}
}
