/*
 * Final record of one collected user action: an int id plus the action name, creation time and
 * record id as strings. The accessors use camel-case names while the fields keep underscored
 * names, and MsgSend groups a list of these records.
 */
package com.neusoft.jfsl.data;

/**
 * 功能：信息收集实体类
 */
public final class MsgCollect {
  /** 消息收集ID */
  private int id = -1;
  /** 用户操作 */
  private String action_name;
  /** 创建时间 */
  private String create_time;
  /** 记录ID */
  private String record_id;

  /**
   * Returns -1 until setId has been called.
   */
  public int getId() {
    return id;
  }
  public void setId(final int id) {
    this.id = id;
  }
  public String getActionName() {
    return action_name;
  }
  public void setActionName(final String actionName) {
    this.action_name = actionName;
  }
  public String getCreateTime() {
    return create_time;
  }
  public void setCreateTime(final String createTime) {
    this.create_time = createTime;
  }
  public String getRecordId() {
    return record_id;
  }
  public void setRecordId(final String recordId) {
    this.record_id = recordId;
  }

}
