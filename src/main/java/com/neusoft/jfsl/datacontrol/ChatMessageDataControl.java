/*
 * Reads and writes chat message rows through the ORM Session. Each method builds a fresh Session
 * on the stored Context, runs one save, load, delete or custom-column query, destroys the Session
 * and returns the result. Rows are filtered by the type column, by owner, by a source/target pair
 * and by districtId, and most of these values come from the current user held by JfslApplication.
 * In these queries type 0 rows are paired by source and target, while type 1 rows are keyed by a
 * group or district target. Thread loaders fetch newest-first with a LIMIT and then reverse the
 * list, and the paging variants use _id below the first shown message. saveMessage stamps a
 * conversation key, getConversations groups by that key to build the recent-chat list, and
 * removeConversation hides an entry by clearing show instead of deleting the row.
 */
package com.neusoft.jfsl.datacontrol;

import android.content.Context;

import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.message.model.ServiceSortListItem;
import com.neusoft.jfsl.orm.Session;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ChatMessageDataControl {
	/**
	 * Context that every Session in this class is built on; it is kept for the life of the object.
	 */
	private Context mContext = null;

	public ChatMessageDataControl(Context context) {
		this.mContext = context;
	}

	/**
	 * updateMessage
	 * 
	 * @param msg
	 * @return
	 */
	public ChatMessageEntity updateMessage(ChatMessageEntity msg) {

		Session session = new Session(mContext);
		// The entity returned by save() is handed back unchanged, and removeConversation goes
		// through here to persist the show flag.
		ChatMessageEntity cme = session.prepareSave(msg).<ChatMessageEntity> save();
		// Destroyed right after the single operation, so no Session outlives one call.
		session.destroy();
		return cme;
	}

	/**
	 * insertMessage
	 * 
	 * @param msg
	 * @return
	 */

	public ChatMessageEntity saveMessage(ChatMessageEntity msg) {
		Session session = new Session(mContext);
		JfslApplication application = JfslApplication.getInstance();
		// show=1 makes the message eligible for getConversations until removeConversation sets it
		// to 0.
		msg.setShow(1);
		// The user's districtId is a String parsed here, so a non-numeric value throws
		// NumberFormatException before anything is saved.
		msg.setDistrictId(Integer.valueOf(application.getCurrentUser().getDistrictId()));
		// getConversations groups by this conversation column, so all messages that share a key
		// collapse into one recent-chat entry.
		msg.setConversation(Util.getConversation(msg.getSource(), msg.getTarget(), msg.getType()));
		ChatMessageEntity cme = session.prepareSave(msg).<ChatMessageEntity> save();
		session.destroy();
		return cme;
	}

	/**
	 * 获取所有消息
	 * 
	 * @return
	 */
	public List<ChatMessageEntity> getAllMessages() {
		Session session = new Session(mContext);
		// There is no selection, so every row is returned whatever its owner, type or district.
		ArrayList<ChatMessageEntity> allSearch = session.prepareLoad(ChatMessageEntity.class).load();
		session.destroy();
		return allSearch;
	}

	/**
	 * 获取符合查询条件的消息
	 * 
	 * @return
	 */
	public List<ChatMessageEntity> getMessageBySearchText(String msg) {
		Session session = new Session(mContext);
		// Only type 0 rows are searched. The pattern wraps msg in %, so for example "hi" becomes
		// "%hi%" and matches anywhere in content; a % or _ typed by the user also acts as a LIKE
		// wildcard.
		String selection = "content like ? AND type = 0";
		String[] selectionArgs = { String.valueOf("%" + msg + "%") };

		ArrayList<ChatMessageEntity> allSearch = session.prepareLoad(ChatMessageEntity.class)
				.setSelection(selection, selectionArgs).load();
		session.destroy();
		return allSearch;
	}

	/**
	 * 根据fkey获取消息
	 * 
	 * @return
	 */
	public ChatMessageEntity getMessageByFey(String fkey) {
		Session session = new Session(mContext);
		String selection = "fkey = ?";
		// fkey is bound as an argument and compared for exact equality.
		String[] selectionArgs = { fkey };

		ChatMessageEntity cme = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.loadFirst();
		session.destroy();
		return cme;
	}

	/**
	 * Restricted to rows the current user owns whose target equals the second argument and whose
	 * type equals the third, so messages addressed the other way in the same thread do not match.
	 */
	public List<ChatMessageEntity> getHistoryBySearchText(String msg, String content, int type) {

		JfslApplication application = JfslApplication.getInstance();
		Session session = new Session(mContext);
		String selection = "content like ? AND owner=? AND target = ? AND type = ?";
		String[] selectionArgs = { String.valueOf("%" + msg + "%"),
				String.valueOf(application.getCurrentUser().getUserId()), content, String.valueOf(type) };

		ArrayList<ChatMessageEntity> allSearch = session.prepareLoad(ChatMessageEntity.class)
				.setSelection(selection, selectionArgs).load();
		session.destroy();
		return allSearch;
	}

	/**
	 * 查询from与to之间的私聊消息
	 * 
	 * @param msg
	 * @param from
	 * @param to
	 * @return
	 */
	public List<ChatMessageEntity> getMessageBySearchText(String msg, String from, String to) {
		Session session = new Session(mContext);
		// Matches type 0 rows in either direction: the arguments fill source=from,target=to and
		// then target=from,source=to.
		String selection = "((source =? AND target = ? AND type=0) OR (target =? AND source = ? AND type=0))";
		String[] selectionArgs = { String.valueOf(from), String.valueOf(to), String.valueOf(from), String.valueOf(to) };

		ArrayList<ChatMessageEntity> allSearch = session.prepareLoad(ChatMessageEntity.class)
				.setSelection(selection, selectionArgs).load();
		session.destroy();
		return allSearch;
	}

	/**
	 * 删除chatmessage
	 * 
	 * @param msg
	 * @return
	 */
	public boolean deleteMessage(ChatMessageEntity msg) {
		Session session = new Session(mContext);
		// The boolean from the ORM delete is returned as is.
		boolean res = session.prepareDelete(msg).delete();
		session.destroy();
		return res;
	}

	/**
	 * Returns the newest countNum rows of the thread between userId and targetId, ordered oldest
	 * first.
	 */
	public List<ChatMessageEntity> getPrivateMessage(int userId, int targetId, int countNum) {
		Session session = new Session(mContext);
		// The first branch takes type 0 rows owned by userId and sent either way between the two
		// users; the OR branch adds type 2 rows owned by userId with target targetId. The eight
		// arguments fill the placeholders in order: 0, userId, userId, targetId, targetId, userId,
		// userId, targetId.
		String selection = "((type=?) AND (owner=?) AND ((source = ? AND target = ?) OR (source = ? AND target = ?))) or (owner=? AND target=? AND type=2)";
		String[] selectionArgs = { String.valueOf(0), String.valueOf(userId), String.valueOf(userId),
				String.valueOf(targetId), String.valueOf(targetId), String.valueOf(userId), String.valueOf(userId),
				String.valueOf(targetId) };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.setOrder("_ID DESC LIMIT " + countNum).load();
		session.destroy();
		// Reversed in place, so the example above becomes 31..50.
		Collections.reverse(list);

		return list;
	}

	/**
	 * Pages back from firstMessageId: with firstMessageId 31 and countNum 20, the query yields 30
	 * down to 11 and the reverse turns it into 11..30. Unlike getPrivateMessage, this selection
	 * has no type 2 branch.
	 */
	public List<ChatMessageEntity> getOldPrivateMessage(int userId, int targetId, int firstMessageId, int countNum) {
		Session session = new Session(mContext);
		String selection = "((type =?) AND (owner=?) AND ((source = ? AND target = ?) OR (source = ? AND target = ?)) AND (_id < ?))";
		String[] selectionArgs = { String.valueOf(0), String.valueOf(userId), String.valueOf(userId),
				String.valueOf(targetId), String.valueOf(targetId), String.valueOf(userId), String.valueOf(firstMessageId) };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.setOrder("_id DESC LIMIT " + countNum).load();
		session.destroy();
		Collections.reverse(list);

		return list;
	}

	/**
	 * Same newest-countNum-then-reverse scheme as getPrivateMessage, applied to type 1 rows whose
	 * target is groupId.
	 */
	public List<ChatMessageEntity> getGroupMessage(int userId, String groupId, int countNum) {
		Session session = new Session(mContext);
		// Type 2 rows match too when they are owned by userId and addressed to this group, as in
		// getPrivateMessage.
		String selection = "((type =? AND owner=? AND target = ?) or (type = 2 AND owner=? AND target = ?))";
		// The arguments are type 1, userId and groupId for the first branch, then userId and
		// groupId for the type 2 branch.
		String[] selectionArgs = { String.valueOf(1), String.valueOf(userId), groupId, String.valueOf(userId), groupId };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.setOrder("_ID DESC LIMIT " + countNum).load();
		session.destroy();
		Collections.reverse(list);

		return list;
	}

	public List<ChatMessageEntity> getOldGroupMessage(int userId, String groupId, int firstMessageId, int countNum) {
		Session session = new Session(mContext);
		// Only type 1 rows below firstMessageId are paged; type 2 rows are not part of this
		// selection.
		String selection = "(type =? AND owner=? AND target = ? AND _id < ?)";
		String[] selectionArgs = { String.valueOf(1), String.valueOf(userId), groupId, String.valueOf(firstMessageId) };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.setOrder("_id DESC LIMIT " + countNum).load();
		session.destroy();
		Collections.reverse(list);

		return list;
	}

	public List<ChatMessageEntity> getUnReadPrivateMessage(int userId) {
		Session session = new Session(mContext);
		// Unread type 0 rows the user owns and received (target = userId), capped at the 100
		// highest _ID values and left newest first, since no reverse follows.
		String selection = "type =? AND owner=? AND target = ? AND isUnRead = 1";
		String[] selectionArgs = { String.valueOf(0), String.valueOf(userId), String.valueOf(userId) };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.setOrder("_ID DESC LIMIT 100").load();
		session.destroy();

		return list;
	}
	
	public List<ChatMessageEntity> getUnReadPrivateMessageByTarget(int userId,int targetId){
		Session session = new Session(mContext);
		// Unread type 0 rows sent by targetId to userId within userId's owned copy; no order or
		// limit is set.
		String selection = "isUnRead=1 AND type=? AND owner=? AND (source = ? AND target = ?)";
		String[] selectionArgs = { String.valueOf(0), String.valueOf(userId), String.valueOf(targetId), String.valueOf(userId)};
		
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();

		return list;
	}

	public List<ChatMessageEntity> getUnReadGroupMessage(int userId, String groupId) {
		Session session = new Session(mContext);
		// All unread type 1 rows owned by userId for one group, with no limit.
		String selection = "type =? AND owner=? AND target = ? AND isUnRead = 1";
		String[] selectionArgs = { String.valueOf(1), String.valueOf(userId), groupId };

		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();

		return list;
	}

	/**
	 * Counts unread type 1 rows for the current user and district, and returns the count string
	 * from the query or "0" when the result is null or empty.
	 */
	public String loadMineGroupUnreadMsgCount() {
		Session session = new Session(mContext);
		String count = "0";
		JfslApplication application = JfslApplication.getInstance();
		List<Map<String, String>> allFriendListResponse = new ArrayList<Map<String, String>>();
		// count(1) aliased as count produces a single row whose "count" key is read below, and the
		// empty group-by string means no grouping.
		allFriendListResponse = session.prepareLoad(ChatMessageEntity.class).loadCustomColumns(new String[] { "count(1) as count" }, // 求Message总数
				"type=? AND isUnRead = ? AND districtId=? AND owner=?", // 条件
				"", // 分组
				new String[] { "1", "1", application.getCurrentUser().getDistrictId(),
						String.valueOf(application.getCurrentUser().getUserId()) }, // 参数
				null); // 排序
		if (allFriendListResponse != null && allFriendListResponse.size() > 0) {
			session.destroy();
			return allFriendListResponse.get(0).get("count");
		}
		return count;
	}

	/**
	 * Maps each sender id to its unread type 0 count for messages targeted at the current user in
	 * the current district, with no owner filter. Rows from source 7 (3 unread) and source 9 (1
	 * unread) give {7=3, 9=1}; if nothing matches the method returns null, not an empty map.
	 */
	public Map<String, String> loadMineUnreadMsg() {
		Session session = new Session(mContext);
		Map<String, String> msgMap = null;
		JfslApplication application = JfslApplication.getInstance();
		List<Map<String, String>> allFriendListResponse = new ArrayList<Map<String, String>>();
		allFriendListResponse = session.prepareLoad(ChatMessageEntity.class).loadCustomColumns(
				new String[] { "count(1) as count", "source as source" }, // 按发送人统计未读数
				"target =? AND type=? AND isUnRead = ? AND districtId=?", // 条件
				"source", // 分组
				new String[] { application.getCurrentUser().getUserId() + "", "0", "1",
						application.getCurrentUser().getDistrictId() }, // 参数
				null); // 排序
		if (allFriendListResponse != null && allFriendListResponse.size() > 0) {
			// Grouping by source yields each sender once, so put never overwrites an earlier
			// count.
			msgMap = new HashMap<String, String>();
			for (int i = 0; i < allFriendListResponse.size(); i++) {
				String from = allFriendListResponse.get(i).get("source");
				String count = allFriendListResponse.get(i).get("count");
				msgMap.put(from, count);
			}
			session.destroy();
			return msgMap;
		}
		session.destroy();
		return null;
	}

	public List<ChatMessageEntity> getUnRead() {
		Session session = new Session(mContext);
		// Unread type 0 rows targeted at the current user, regardless of owner or district.
		String selection = "type =? AND target = ? AND isUnRead = 1";
		String[] selectionArgs = { String.valueOf(0), String.valueOf(JfslApplication.getInstance().getCurrentUser().getUserId()) };
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();

		return list;
	}

	public List<ChatMessageEntity> getCurrentDistrictChat() {
		Session session = new Session(mContext);
		// Type 1 rows the user owns whose target is the user's districtId, so the district id
		// serves as the chat target.
		String selection = "type = 1 AND owner = ? AND target = ?";
		JfslApplication application = JfslApplication.getInstance();
		String[] selectionArgs = { application.getCurrentUser().getUserId() + "",
				application.getCurrentUser().getDistrictId() };
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();

		return list;
	}

	public List<ChatMessageEntity> loadContactHistory(String target) {
		Session session = new Session(mContext);
		// The five arguments fill owner, then source=user,target=other and
		// source=other,target=user, which covers both directions of one private thread.
		String selection = "type = 0 AND owner = ? AND((source=? AND target=?) OR (source=? AND target=?))";
		JfslApplication application = JfslApplication.getInstance();
		String userID = application.getCurrentUser().getUserId() + "";
		String[] selectionArgs = { userID, userID, target, target, userID };
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();

		return list;
	}

	/**
	 * 搜索私人聊天信息
	 * 
	 * @param msg
	 * @param target
	 * @param owner
	 * @return
	 */
	public List<ChatMessageEntity> getPrivateBySearchText(String msg, String target, int owner) {
		Session session = new Session(mContext);
		// Uses the same two-way thread filter as loadContactHistory, narrowed to contentType 0 and
		// a substring match on content; owner and the user's side of the thread come from the
		// current user.
		String selection = "type = 0 AND owner = ? AND((source=? AND target=?) OR (source=? AND target=?)) AND contentType=0 AND content LIKE ?";
		JfslApplication application = JfslApplication.getInstance();
		String userID = application.getCurrentUser().getUserId() + "";
		String[] selectionArgs = { userID, userID, target, target, userID, "%" + msg + "%" };
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();
		return list;
	}

	/**
	 * 搜索管区信息
	 * 
	 * @param msg
	 * @param target
	 * @param owner
	 * @return
	 */
	public List<ChatMessageEntity> getDistrictBySearchText(String msg, String target, int owner) {
		Session session = new Session(mContext);
		// Type 1, contentType 0 rows owned by the current user for the given target, matched by
		// substring.
		String selection = "type = 1 AND owner = ? AND target=? AND contentType=0 AND content LIKE ?";
		JfslApplication application = JfslApplication.getInstance();
		String userID = application.getCurrentUser().getUserId() + "";
		String[] selectionArgs = { userID, target, "%" + msg + "%" };
		List<ChatMessageEntity> list = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.load();
		session.destroy();
		return list;
	}

	/**
	 * Lists each distinct sender of type 0 messages that the current user received and owns, with
	 * one entry per source thanks to the group-by; returns null when there are none.
	 */
	public List<String> loadRecently() {
		Session session = new Session(mContext);
		JfslApplication application = JfslApplication.getInstance();
		List<Map<String, String>> allFriendListResponse = new ArrayList<Map<String, String>>();
		allFriendListResponse = session.prepareLoad(ChatMessageEntity.class).loadCustomColumns(
				new String[] { "source as source" },
				"target = ? AND type=? AND owner=?", // 条件
				"source", // 分组
				new String[] { application.getCurrentUser().getUserId() + "", "0", application.getCurrentUser().getUserId() + "" },
				null);
		if (allFriendListResponse != null && allFriendListResponse.size() > 0) {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < allFriendListResponse.size(); i++) {
				String id = allFriendListResponse.get(i).get("source");
				ids.add(id);
			}
			session.destroy();
			return ids;
		}
		session.destroy();
		return null;
	}

	/**
	 * Gathers every id that appears as source or target in the current user's type 0 messages,
	 * newest issueTime first, and returns null when there are none.
	 */
	public LinkedHashSet<String> loadRecentContacts() {
		Session session = new Session(mContext);
		JfslApplication application = JfslApplication.getInstance();
		List<Map<String, String>> allFriendListResponse = new ArrayList<Map<String, String>>();
		String userid = application.getCurrentUser().getUserId() + "";
		allFriendListResponse = session.prepareLoad(ChatMessageEntity.class).loadCustomColumns(
				new String[] { "DISTINCT target,source" },
				"(target =? or source=?) AND type=? AND owner=?", // 条件
				"", // 分组
				new String[] { userid, userid, "0", userid }, "issueTime DESC ");
		//DISTINCT会把通讯记录中所有的source和target的人员记录下来
		if (allFriendListResponse != null && allFriendListResponse.size() > 0) {
			// A LinkedHashSet keeps first-seen order and drops repeats; for example, pairs (source
			// 5, target 1) then (source 1, target 8) give [5, 1, 8], with the current user's id 1
			// added only once.
			LinkedHashSet<String> ids = new LinkedHashSet<String>();
			for (int i = 0; i < allFriendListResponse.size(); i++) {
				String sourceId = allFriendListResponse.get(i).get("source");
				String targetId = allFriendListResponse.get(i).get("target");
				ids.add(sourceId);
				ids.add(targetId);
			}
			session.destroy();
			return ids;
		}
		session.destroy();
		return null;
	}

	/**
	 * 获取最近聊天
	 * 
	 * @return
	 */
	public List<ServiceSortListItem> getConversations() {
		// Always returns a list, never null: it is empty when the query finds nothing or every
		// entry is hidden.
		List<ServiceSortListItem> allCons = new ArrayList<ServiceSortListItem>();
		Session session = new Session(mContext);
		JfslApplication application = JfslApplication.getInstance();
		String[] selectionArgs = { String.valueOf(application.getCurrentUser().getUserId()),
				String.valueOf(application.getCurrentUser().getDistrictId()) };
		String selection = "owner = ? AND districtId =?";
		// max(_id) aliased as id supplies the message id stored on each list item, which
		// removeConversation later takes as message_id.
		String[] projection = { "max(_id) as id", "content", "target", "contentType", "type", "issuetime", "source",
				"show" };
		// One result row per conversation key, limited to the current user's owned rows in the
		// current district.
		String groupBy = "conversation";
		String order = "issuetime DESC";
		List<Map<String, String>> allFriendListResponse = session.prepareLoad(ChatMessageEntity.class).loadCustomColumns(
				projection, selection, groupBy, selectionArgs, order);
		// The Session is destroyed before the rows are mapped, since only the returned maps are
		// used after this point.
		session.destroy();
		if (allFriendListResponse != null && allFriendListResponse.size() > 0) {
			// 获取所有消息
			for (int i = 0; i < allFriendListResponse.size(); i++) {
				Map<String, String> allCon = allFriendListResponse.get(i);
				// Rows whose show value is not "1", for example after removeConversation set it to
				// 0, are skipped.
				if ("1".equals(allCon.get("show"))) {
					// 目标id，描述信息，type，显示时间，目标的type，消息ID
					ServiceSortListItem sslistItem = new ServiceSortListItem();
					sslistItem.setTarget(allCon.get("target"));

					// 时间
					sslistItem.setTime(allCon.get("issueTime"));
					// 内容描述
					sslistItem.setDescription(allCon.get("content"));
					// 会话的type
					sslistItem.setConversationType(allCon.get("type"));
					// 内容类型
					sslistItem.setContentType(allCon.get("contentType"));

					// 消息ID
					sslistItem.setMessage_id(Integer.valueOf(allCon.get("id")));
					// 发送人
					sslistItem.setSource(allCon.get("source"));
					// Each item carries target, time, content, conversation type, content type,
					// message id and sender taken from one grouped row.
					allCons.add(sslistItem);
				}

			}

			return allCons;
		}
		return allCons;
	}

	/**
	 * 删除最近聊天
	 */
	public void removeConversation(int message_id) {
		// 这里只是将消息的状态改变下，而消息还是在消息表里面，以后搜索头像的时候还是能搜索到，只是这个user在最近聊天里面消失了，只需要查询一次
		Session session = new Session(mContext);
		// message_id is the id that getConversations stored on the list item.
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(message_id) };
		ChatMessageEntity cme = session.prepareLoad(ChatMessageEntity.class).setSelection(selection, selectionArgs)
				.loadFirst();
		session.destroy();
		// An unknown id loads nothing and changes nothing; otherwise only show becomes 0, and
		// updateMessage saves the row through its own Session.
		if (cme != null) {
			cme.setShow(0);
			updateMessage(cme);
		}
	}
}
