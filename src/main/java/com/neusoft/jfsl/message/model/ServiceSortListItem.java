/*
 * Models one entry in a service or message list, holding display fields, shop details and chat
 * metadata for the same row. For chat rows, getDescription swaps the stored text for a placeholder
 * according to message_id and contentType. getUserId picks the other party's id from source and
 * target using the signed-in user, and getIntent builds the chat screen Intent from that id.
 */
package com.neusoft.jfsl.message.model;

import android.content.Context;
import android.content.Intent;

import com.neusoft.jfsl.activity.NeighborGroupChatActivity;
import com.neusoft.jfsl.activity.NeighborPrivateChatActivity;
import com.neusoft.jfsl.application.JfslApplication;

/**
 * 服务列表项实体
 *
 *
 */
public class ServiceSortListItem {
    private String Id;

    private String Title;

    private String IconUrl;

    private String TargetUrl;

    private int LayoutType;

    private String UnReadCount;

    private boolean IsShow;

    private String Description;

    // 非0时描述按内容类型显示
    private int message_id;
    // 内容类型区分（0：文本，1：图片，其他：语音）
    private String contentType;
    // 目标ID
    private String target;
    // 发送ID
    private String source;
    // 会话类型
    private String conversationType;
    // 时间
    private String time;

    private String BeginTime;// 开始时间

    private String EndTime;// 结束时间

    private String OrgId;// 商家编号

    private String StorePhone;// 商家电话

    private String DeliveryPrice;// 起送费用

    /**
     * 服务类型
     */
    private int StyleType = -1;

    /**
     * 跳转类型
     */
    private int NavType;

    private boolean hasUnread;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return TargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        TargetUrl = targetUrl;
    }

    public int getLayoutType() {
        return LayoutType;
    }

    public void setLayoutType(int layoutType) {
        LayoutType = layoutType;
    }

    public String getUnReadCount() {
        return UnReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        UnReadCount = unReadCount;
    }

    public boolean isIsShow() {
        return IsShow;
    }

    public void setIsShow(boolean isShow) {
        IsShow = isShow;
    }

    /**
     * A message_id of 0 returns Description as stored. Otherwise contentType decides: "0" returns
     * the text, "1" returns the picture label, and anything else returns the voice label,
     * including null or unknown values.
     */
    public String getDescription() {
        if (this.message_id == 0) {
            return Description;
        } else {
            if ("0".equals(contentType)) {
                return Description;
            } else {
                // For example, message_id 5 with contentType "2" falls through to here and returns
                // "语音".
                if ("1".equals(contentType)) {
                    return "图片";
                } else {
                    return "语音";
                }
            }
        }
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getStyleType() {
        return StyleType;
    }

    public void setStyleType(int styleType) {
        StyleType = styleType;
    }

    public int getNavType() {
        return NavType;
    }

    public void setNavType(int navType) {
        NavType = navType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    /**
     * In a group conversation ("1") the sender is returned as is. Otherwise the current user's id
     * is compared with source, and whichever of source and target is not the current user is
     * returned.
     */
    public String getUserId() {
        if ("1".equals(conversationType)) {
            return this.source;
        } else {
            // This needs JfslApplication to have a signed-in user, because getCurrentUser() is
            // dereferenced without a check. For example, if the user id is 42, source is "42" and
            // target is "77", the result is "77".
            JfslApplication application = JfslApplication.getInstance();
            String myClientId = String.valueOf(application.getCurrentUser().getUserId());
            if (myClientId.equals(this.source)) {
                return this.target;
            } else {
                return this.source;
            }
        }
    }

    /**
     * "0": 私聊 "1":群聊
     */
    public Intent getIntent(Context context) {
        // Only the exact string "0" opens the private chat. Any other value, null included, goes
        // to the group chat screen, and that Intent carries no extras.
        Intent intent = new Intent();
        if ("0".equals(conversationType)) {
            intent.setClass(context, NeighborPrivateChatActivity.class);
            // getUserId() must return a numeric string here, because Integer.valueOf throws
            // NumberFormatException on null or non-numeric text.
            intent.putExtra("TargetClientId", Integer.valueOf(this.getUserId()));
        } else {
            intent.setClass(context, NeighborGroupChatActivity.class);
        }
        return intent;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getDeliveryPrice() {
        // A null or empty price reads as "0", so callers always get a non-null string. For
        // example, "" returns "0" and "5" returns "5".
        return (null != DeliveryPrice && !"".equals(DeliveryPrice)) ? DeliveryPrice : "0";
    }

    public void setDeliveryPrice(String deliveryPrice) {
        DeliveryPrice = deliveryPrice;
    }

    public String getStorePhone() {
        return StorePhone;
    }

    public void setStorePhone(String storePhone) {
        StorePhone = storePhone;
    }

}
