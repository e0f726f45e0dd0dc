package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's message: title, description, thumbnail and one content object.
 */
public class WXMediaMessage {

	/** Content of a message: text, web page or app data. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
