/*
 * Sets user 1 as the application's current user, announces two 4-byte jpg pictures with keys 11
 * and 12 through FileNoticeMessage, then feeds their chunks alternately. Each file must end up
 * holding only its own chunks, in the order they arrived.
 */
package com.neusoft.jfsl.message;

import static org.junit.Assert.assertEquals;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.message.handler.FileMessageHandler;
import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.FileNoticeMessage;
import com.neusoft.jfsl.utils.Util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat connection hands FileMessageHandler the chunks of downloaded pictures as they arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMessageHandlerTest {

	@Test
	public void interleavedChunksOfTwoPicturesAreWrittenToTheirOwnFiles() throws Exception {
		User me = new User();
		me.setUserId(1);
		// The expected paths at the end are built with user id 1, the same as this user.
		JfslApplication.getInstance().setCurrentUser(me);
		FileMessageHandler handler = new FileMessageHandler(JfslApplication.getInstance());
		for (long fkey : new long[] { 11, 12 }) {
			FileNoticeMessage notice = new FileNoticeMessage();
			notice.setFrom(String.valueOf(fkey));
			notice.setFkey(fkey);
			// Flen 4 matches the two 2-byte chunks sent for each key.
			notice.setFlen(4);
			notice.setFileType("jpg");
			notice.setType(1);
			handler.handleMessage(notice);
		}
		// The chunks alternate 11, 12, 11, 12, so each file's chunks are split by the other's, and
		// each chunk is routed by its own fkey.
		String[][] chunks = { { "11", "ab" }, { "12", "xy" }, { "11", "cd" }, { "12", "zw" } };
		for (String[] chunk : chunks) {
			DownLoadMessage part = new DownLoadMessage();
			part.setFkey(Long.parseLong(chunk[0]));
			part.setBody(chunk[1].getBytes(StandardCharsets.UTF_8));
			handler.handleMessage(part);
		}
		assertEquals("abcd", read(Util.createFilePath(1, "jpg", 11, "_detail", false)));
		assertEquals("xyzw", read(Util.createFilePath(1, "jpg", 12, "_detail", false)));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
