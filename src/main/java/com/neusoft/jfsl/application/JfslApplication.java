/*
 * Keeps app-wide state on the Application object: onCreate records the instance for getInstance
 * and sets up the image loader, and setters hold the user, the chat server address, the current
 * merchant type and shared lists. The static storeType map links merchant types to service items;
 * getStore looks a type up in it, and getOrgId, getDeliveryPrice and getShopBusinessHours read the
 * item for the current orgType. getOrgTypeOf goes the other way, from an OrgId back to its type.
 */
package com.neusoft.jfsl.application;

import android.app.Application;

import com.neusoft.jfsl.api.model.NeighborMember;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.localphoto.util.CheckImageLoaderConfiguration;
import com.neusoft.jfsl.message.model.ServiceSortListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用全局状态：当前用户、聊天服务器地址、服务分类和商户类型
 */
public class JfslApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static JfslApplication instance;

	/** 商户类型(orgtype) -> 服务分类项，另有"url"对应便利店 */
	public static Map<String, ServiceSortListItem> storeType = new HashMap<String, ServiceSortListItem>();

	private User currentUser;
	private String serverIP;
	private String port;
	private String orgType;
	private ArrayList<ServiceSortListItem> serviceItems;
	private List<NeighborMember> contacts;
	/**
	 * Created along with the object, so getConversationList never returns null; callers get this
	 * very list and change it in place.
	 */
	private ArrayList<String> conversationList = new ArrayList<String>();

	public static JfslApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public ArrayList<ServiceSortListItem> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(ArrayList<ServiceSortListItem> serviceItems) {
		this.serviceItems = serviceItems;
	}

	public List<NeighborMember> getContacts() {
		return contacts;
	}

	public void setContacts(List<NeighborMember> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<String> getConversationList() {
		return conversationList;
	}

	/** 当前商户类型的服务分类项，没有时为null */
	private ServiceSortListItem getStore(String type) {
		// Lower-cases the lookup key, so an entry is found only if it was stored under a
		// lower-case key; for example, type "Market" looks up "market".
		return type == null ? null : storeType.get(type.toLowerCase());
	}

	/** 商户OrgId对应的商户类型，没有时为null */
	public String getOrgTypeOf(String orgId) {
		// Scans every entry except "url" and returns the first key whose item has this OrgId.
		// HashMap order is unspecified, so if two types share an OrgId either one may come back; a
		// null orgId never matches.
		for (Map.Entry<String, ServiceSortListItem> store : storeType.entrySet()) {
			if (!"url".equals(store.getKey()) && store.getValue().getOrgId() != null && store.getValue().getOrgId().equals(orgId)) {
				return store.getKey();
			}
		}
		return null;
	}

	public String getOrgId() {
		ServiceSortListItem item = getStore(orgType);
		return item == null ? null : item.getOrgId();
	}

	public String getDeliveryPrice() {
		return getDeliveryPrice(orgType);
	}

	public String getDeliveryPrice(String type) {
		ServiceSortListItem item = getStore(type);
		// Returns "0" when the type has no item, and otherwise the item's own value.
		return item == null ? "0" : item.getDeliveryPrice();
	}

	/** 营业时间 "开始-结束" */
	public String getShopBusinessHours() {
		ServiceSortListItem item = getStore(orgType);
		// With begin "08:00" and end "21:00" this gives "08:00-21:00"; an empty string means there
		// is no item for the current type.
		return item == null ? "" : item.getBeginTime() + "-" + item.getEndTime();
	}
}
