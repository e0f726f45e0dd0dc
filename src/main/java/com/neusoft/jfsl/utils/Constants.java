/*
 * Holds process-wide string and number constants: OAuth settings, the server base address,
 * relative request paths grouped in the nested Api.Http class, folders under external storage,
 * broadcast action names, stored-setting key names and a few limits. Most fields are compile-time
 * string constants that the compiler copies into each caller, so reading them does not load this
 * class. The folder paths, by contrast, call Environment when the class is first initialized.
 * MaxDistrict and MAX_HELP_PIC are non-final, so any code may reassign them and every later reader
 * in the process sees the new value.
 */
package com.neusoft.jfsl.utils;

import android.os.Environment;

public class Constants {

	/**
	 * Kept beside REDIRECT_URL and SCOPE, which together make up the OAuth login settings of this
	 * class.
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * For OAuth2 the redirect address sent with a request must match the one registered for the
	 * client, so changing this string on its own breaks the login redirect.
	 */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * The scopes are comma-separated with no spaces; the pieces are literals joined at compile
	 * time, so the result is still one constant, and a new scope needs its own comma to keep the
	 * separators right.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	// 项目base内容
	public static final String SERVER_URL = "http://api.community-app.example:8080/";

	/**
	 * Api and its inner Http class only group the path strings under one name, as in
	 * Constants.Api.Http.LOGIN; constant fields are reached through the class name, so no instance
	 * is needed to read them.
	 */
	public class Api {

		/**
		 * Each path is relative with no leading slash, while SERVER_URL ends in one, so plain
		 * concatenation such as SERVER_URL + LOGIN gives a single separator; the api/, v2/ and v3/
		 * prefixes are part of each path, so moving a call to another version means editing its
		 * string, not the base address.
		 */
		public class Http {

			/* 用户模块 */

			/** 登陆 */
			public static final String LOGIN = "api/user/login";
			/** 匿名登陆 */
			public static final String ANONYLOGIN = "v2/api/anonymous/regist";
			/** 注册 */
			public static final String REGISTER = "api/user/register";
			/** 获取个人信息 */
			public static final String INFO = "v2/api/user/info";
			/** 获取个人信息 */
			public static final String TINY_USERINFO = "api/neighbor/get_tiny_info";
			/** 获取校验码 */
			public static final String GETVALIDATECODE = "api/user/get_validate_code";
			/** 忘记密码 */
			public static final String GETPASSWORD = "api/user/get_password";
			/** 发送验证码 */
			public static final String GETACTIVECODE = "api/user/get_active_code";
			/** 重设密码 */
			public static final String RESET_PASSWORD = "api/user/reset_password";
			/** 编辑个人信息 */
			public static final String ABOUTME_EDIT = "api/user/edit";
			/** 反馈信息 */
			public static final String ABOUTME_SUGGEST = "api/user/suggest";
			/** 获取userPOI列表 */
			public static final String ABOUTME_USER_POI = "api/user/poi";
			/** 上传头像 */
			public static final String UPLOAD_FIGURE = "api/user/img_upload";
			/** 切换小区 */
			public static final String SER_CHG_DISTRICT = "v2/api/user/district/chg";
			/** 添加小区 */
			public static final String SER_ADD_DISTRICT = "v2/api/user/district/add";
			/** 删除小区 */
			public static final String SER_DEL_DISTRICT = "v2/api/user/district/del";
			/** 保存用户扩展信息 */
			public static final String SER_EXTEND_SAVE_DISTRICT = "v2/api/user/extend/save";

			/** 邻居模块 */

			/** 3.0邻居圈 */
			public static final String NEIGHBOR_MEMBER_PAGE = "api/neighbor/list2";

			/** 邻居圈成员 */
			public static final String NEIGHBOR_MEMBER = "api/neighbor/list";

			/** 一键求助模块 */

			/** 上传一键求助图文信息 */
			public static final String SERVICE_HELP_RELEASE = "api/help_each_other/my_request_for_help";
			/** 上传一键求助语音信息 */
			public static final String SERVICE_HELP_DELIVER = "v2/api/assist/my/save";
			/** 一键求助数据 */
			public static final String HELPME = "api/help_each_other/list";
			/** 获取详情 */
			public static final String HELPME_DETAIL = "api/help_each_other/detail";
			/** 联系方式 */
			public static final String HELPME_CONTACT_ME = "api/help_each_other/contact_me";
			/** 更改状态 */
			public static final String HELPME_STATE_UPDATE = "api/help_each_other/my_request_for_help_state_update";
			/** 添加图片评论 */
			public static final String HELPME_COMMENT_ADD = "v2/api/assist/review/add";
			/** 删除评论 */
			public static final String HELPME_COMMENT_DEL = "v2/api/assist/review/del";
			/** 评论列表 */
			public static final String HELPME_COMMENT_LIST = "v2/api/assist/review/list";

			/** 服务页模块 */

			/** 获取服务导航列表 */
			public static final String SER_SORT_LIST = "api/service/sort_list";
			/** 获取服务具体列表 */
			public static final String SERVICE_DETAIL = "api/service/list";

			/** 物业报修模块 */

			/** 获取物业报修类别列表 */
			public static final String SERPHONE_TELCATEGORYLIST = "api/service/tel_category_list";
			/** 添加物业报修 */
			public static final String SERPHONE_TELADD = "api/service/tel_add";
			/** 获取物业报修列表 */
			public static final String SERPHONE_TELLIST = "api/service/tel_list";
			/** 获取物业报修详情 */
			public static final String SERPHONE_TELINFO = "api/service/tel_info";
			/** 更正物业报修 */
			public static final String SERPHONE_TELCORRECT = "api/service/tel_correct";
			/** 删除物业报修 */
			public static final String SERPHONE_TELDEL = "api/service/tel_del";
			/** 投诉评价数 */
			public static final String SERPHONE_TELCOUNT = "api/service/tel_count";

			/** 保洁模块 */

			/** 服务提交接口 */
			public static final String SER_CLEAN_SUBMIT = "v2/api/custom/order/cleaning/submit";
			/** 获取保洁详情 */
			public static final String SER_CLEAN_INFO = "api/service/cleaning_info";

			/** 洗衣模块 */

			/** 服务提交接口 */
			public static final String SER_WASHING_SUBMIT = "v2/api/custom/order/wash/submit";
			/** 获取洗衣分类 */
			public static final String SER_WASHING_CATEGORY = "api/service/wash_category";
			/** 获取洗衣详情 */
			public static final String SER_WASHING_INFO = "api/service/wash";

			/** 折扣模块 */

			/** 折扣（秒杀）列表 */
			public static final String DISCOUNT = "api/discount/list";
			/** 折扣（秒杀）分类 */
			public static final String DISCOUNT_CATEGORY = "api/discount/category_list";
			/** 折扣（秒杀）详情 */
			public static final String DISCOUNT_DETAIL = "api/discount/info";
			/** 折扣（秒杀）详情 */
			public static final String DISCOUNT_DETAIL2_V2 = "v2/api/discount/info";

			/** 团购模块 */

			/** 团购列表 */
			public static final String COLLECTIVE_SHOPPING = "api/collective_shopping/list";
			/** 团购详情 */
			public static final String COLLECTIVE_SHOPPING_DETAIL = "api/collective_shopping/info";
			/** 团购详情 */
			public static final String COLLECTIVE_SHOPPING_DETAIL_V2 = "v2/api/collective_shopping/info";
			/** 团购分类 */
			public static final String COLLECTIVE_SHOPPING_CATEGORY = "api/collective_shopping/category_list";
			/** 团购列表 */
			public static final String COLLECTIVE_SHOPPING_LIST = "api/collective_shopping/list";
			/** 加入关注 */
			public static final String COLLECTIVE_SHOPPING_ATTENTION = "api/collective_shopping/attention";
			/** 取消关注 */
			public static final String COLLECTIVE_SHOPPING_CANCEL_ATTENTION = "api/collective_shopping/cancel_attention";

			/** 抽奖模块 */

			/** 抽奖列表 */
			public static final String LOTTERY_LIST = "api/lottery/list";
			/** 抽奖详情 */
			public static final String LOTTERY_INFO = "api/lottery/info";
			/** 抽奖 */
			public static final String LOTTERY_GET = "api/lottery/get";
			/** 中奖列表 */
			public static final String LOTTERY_RESULT = "api/lottery/take";

			/** 活动模块 */

			/** 活动列表 */
			public static final String ACTIVITY_LIST = "v2/api/propa/list";

			/** 系统模块 */

			/** 获取系统版本号 */
			public static final String GET_SYSTEM_VERSION = "v2/api/system/version/get";
			/** 咨询 */
			public static final String CHAT_IP_PORT = "api/chat/get_info";
			/** 提交订单 */
			public static final String ORDER_LIST_SUBMIT = "v2/api/custom/order/multisubmit";
			/** 订单结果查询 */
			public static final String ORDER_LIST = "v2/api/custom/order/list";
			/** 我的订单 */
			public static final String ORDER_INFO = "v2/api/custom/order/my";
			/** 折扣（秒杀）收藏加入 */
			public static final String DISCOUNT_COLLECT_ADD = "v2/api/favourite/add";
			/** 折扣（秒杀）收藏删除 */
			public static final String DISCOUNT_COLLECT_DEL = "v2/api/favourite/del";
			/** 折扣（秒杀）收藏列表 */
			public static final String DISCOUNT_COLLECT_LIST = "v2/api/favourite/list";
			/** 用户团购列表 */
			public static final String COLLECTIVE_PURCHASE = "api/user/collective_shopping_list";
			/** 追加折扣（秒杀）评论 */
			public static final String APPEND_REVIEW = "api/system/append_review";
			/** 查看折扣（秒杀）评论 */
			public static final String COMMENT_SEE = "api/system/get_review";
			/** 订单评论列表 */
			public static final String ORDER_EVALUATE_LIST = "api/order/evaluate_list";
			/** 订单评论 */
			public static final String ORDER_EVALUATE = "api/order/evaluate";
			/** 购物车操作模块 */
			/** 购物车添加 */
			public static final String CART_ADD_V2 = "v2/api/cart/add";
			/** 购物车删除 */
			public static final String CART_DEL_V2 = "v2/api/cart/del";
			/** 购物车列表 */
			public static final String CART_LIST_V2 = "v2/api/cart/list";
			/** 购物车列表 */
			public static final String CART_LIST_ALL = "v2/api/cart/listall";
			/** 购物车批量删除 */
			public static final String CART_BATDEL_V2 = "v2/api/cart/delbat";
			/** 购物车批量添加 */
			public static final String CART_BATSAVE_V2 = "v2/api/cart/batsave";
			/** 订单删除 */
			public static final String ORDER_DELETE = "v2/api/custom/order/delete";
			/** 购物车总数 */
			public static final String CART_COUNT_V2 = "v2/api/cart/count";
			/** 订单完成 */
			public static final String ORDER_COMPLETE = "v2/api/custom/order/complete";
			/** 面板主页 */
			public static final String DISCOUNT_MAIN = "v2/api/discount/main";
			/**
			 * Shares the v2/api/custom/order/ prefix with the other order paths, so a change to
			 * that prefix must be made in each of them.
			 */
			public static final String ORDER_UPSEQNO = "v2/api/custom/order/upseqno";
			/** 更新订单 */
			public static final String CUSTOM_ORDER_UPAYWAY = "v2/api/custom/order/update";
			/** 崩溃日志 */
			public static final String SYSTEM_LOG_V2 = "v2/api/system/log/panic";
			/** 获取凭证规则 */
			public static final String GET_VOUCHER_RULE = "v2/api/voucher/get_amt";
			/** 获取凭证列表 */
			public static final String GET_VOUCHER_LIST = "v2/api/voucher/list";
			/** 激活凭证 */
			public static final String ACTIVATION_VOUCHER = "v2/api/voucher/effective";
			/** 邻居列表记录活动信息 **/
			public static final String GET_ACTIVITY1_LIST = "v3/api/main/activities1";
			/** 邻居列表记录团购信息 **/
			public static final String GET_ACTIVITY2_LIST = "v3/api/main/activities2";
			/** 邻居列表记录广告信息 **/
			public static final String GET_ADVERTISI_LIST = "v3/api/main/advertisi";
			/** 邻居列表记录秒杀信息 **/
			public static final String GET_GROUPON_LIST = "v3/api/main/groupon";
			/** 邻居列表记录折扣信息 **/
			public static final String GET_PROMOTION_LIST = "v3/api/main/promotion";
			/** 大图轮播 **/
			public static final String AD = "v2/api/service/ad_list";

			/** 获取上传七牛token */
			public static final String GET_QINIU_UP_TOKEN = "api/upload/public/uptoken";
		}

		public class Tcp {
		}
	}

	// 本地消息图片保存地址
	public static final String LOCAL_FOLDER_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/JFSL/";// 本地消息保存文件夹地址
	// 本地消息图片保存地址
	public static final String LOCAL_FOLDER_PATH_WITH_DISCOUNT = LOCAL_FOLDER_PATH + "DISOUNT/";// DISOUNT
																																// 用于保存折扣信息中的图片
	// 本地消息图片保存地址
	public static final String LOCAL_FOLDER_PATH_WITH_COLLECTIVESHOP = LOCAL_FOLDER_PATH + "COLLECTIVESHOP/";// COLLECTIVESHOP
																																						// (团购)

	// 用于保存邻居上传图片的位置
	public static final String NEIGHBOR_IMAGE_MSG = LOCAL_FOLDER_PATH
			+ "images/";

	// 用于保存邻居上传语音的位置
	public static final String NEIGHBOR_VO_MSG = LOCAL_FOLDER_PATH + "voices/";

	/** 个人照片保存位置 **/

	public static final String CURRENT_USER_FIGURE_TEMP_POSITION = Environment
			.getExternalStorageDirectory().toString() + "/jfsl/";
	/**
	 * The figure folder is a subfolder of CURRENT_USER_FIGURE_TEMP_POSITION; both use
	 * File.toString(), which gives the same text as the getPath() call behind LOCAL_FOLDER_PATH,
	 * but the folder name here is lower case while LOCAL_FOLDER_PATH uses upper case, so the two
	 * paths are distinct strings.
	 */
	public static final String CURRENT_USER_FIGURE_POSITION = Environment
			.getExternalStorageDirectory().toString() + "/jfsl/figure/";

	// 搜索邻居
	public static final String NEIGHBOR_SEARCH = "neighbor_search";

	// //////////////////////////////////广播部分///////////////////////////////////////////////////
	/** has_remind_message需要提醒的新消息 **/
	public static final String HAS_REMIND_MESSAGE = "has_remind_message";
	// 广播用户第一次登陆成功获取其他信息
	public static final String BROAD_FIRST_LOGIN_SUCCESS = "BROAD_FIRST_LOGIN_SUCCESS";
	// 新头像已发送的广播
	public static final String BROAD_HAS_SEND_NEW_FIGURE = "broad_has_send_new_figure";
	/**
	 * These action strings are the only link between a sender and its receivers, so both sides
	 * must use the same constant; renaming a value stops delivery to any receiver still filtering
	 * on the old text.
	 */
	public static final String BROAD_MESSAGE_ADD = "broad_message_add";// 消息列表增加聊天信息
	public static final String BROAD_MESSAGE_READ = "broad_message_read";// 消息列表读消息
	public static final String BROAD_GROUP_MESSAGE_READED = "broad_group_message_readed";// 群聊天已经读
	public static final String BROAD_PRIVATE_MESSAGE_READED = "broad_private_message_readed";// 私聊天已经读
	/**
	 * BROAD_TOKENISINVALID and TOKEN_IS_INVALID further down hold different text, so a receiver
	 * registered for one does not get a broadcast sent with the other.
	 */
	public static final String BROAD_TOKENISINVALID = "broad_tokenisinvalid";
	public static final String FIGURE_DOWNLOAD_COMPLETE = "figure_download_complete";
	public static final String BROAD_RELEASE_SUCCESS = "broad_release_success";
	/**
	 * The value ends in an underscore, unlike the action names around it.
	 */
	public static final String NEIGHBOR_LIST_TIMESTAMP = "neighbor_timeStamp_";// 获取邻居列表的时间戳
	public static final String COLLECTIVE_TARGETID_ID = "collective_targetid_id";// 根据这个id进入团购列表界面
	public static final String BROAD_RELEASE_AID_DATA = "BROAD_RELEASE_AID_DATA";// 广播更新求助数据
	// 应用内消息通知
	public static final String BROAD_MESSAGE_SEND = "broad_message_send";
	/**
	 * The three district actions have distinct values, so adding, deleting and switching a
	 * district can be told apart by action alone.
	 */
	public static final String BROAD_ADD_DISTRICT = "broad_add_district";
	public static final String BROAD_DELETE_DISTRICT = "broad_delete_district";
	public static final String BROAD_CHANGE_DISTRICT = "broad_change_district";
	//更新删除购物车广播
	public static final String BROAD_DEL_CART = "broad_del_cart";
	/** 默认字符集 */
	public static final String DEFAULT_CHARSET = "utf-8";
	// 广播滚动到顶部
	public static final String BROAD_SCROLL2TOP = "broad_scroll_2_top";
	// 广播更新UserInfo
	public static final String REFRESH_USERINFO = "refresh_userinfo";
	public static final String TOKEN_IS_INVALID = "TokenIsInvalid";
	// 广播取消订单结果
	public static final String BROAD_REFRESH_ORDERINFO = "broad_refresh_order_info";
	// 广播取消团购关注
	public static final String BROAD_CANCEL_COLLECTIVE = "broad_cancel_collective";
	// 匿名请保存帐号密码
	public static final String USER_NAME = "UserName";
	/**
	 * Like USER_NAME, these are the key names under which values are stored, not the names or
	 * passwords themselves; the Anony keys differ from the regular pair, so both pairs can be
	 * stored side by side without overwriting each other.
	 */
	public static final String USER_PASSWORD = "UserPassword";
	public static final String USER_ISANONY = "isAnony";
	public static final String ANONY_NAME = "AnonyName";
	public static final String ANONY_PASSWORD = "AnonyPassword";
	// 版本更新信息
	/** 广播升级信息 */
	public static final String THERE_IS_UPDATE = "there_is_update";
	// 没有图片模式
	public static final String KEY_NO_IMG = "key_no_img";
	/**
	 * The value differs from the field name, so a search of stored data for this key must look for
	 * the value text, not for KEY_PIC_DETAIL.
	 */
	public static final String KEY_PIC_DETAIL = "KEY_URL";
	// 消息免打扰
	public static final String KEY_AVOID_DISTURB = "key_avoid_disturb";
	// 声音
	public static final String KEY_SOUND = "key_sound";
	// 震动
	public static final String KEY_SHAKE = "key_shake";
	// 聊天消息详情
	public static final String KEY_MESSAGE = "key_message";
	// 用于记录添加小区的最大个数
	public static int MaxDistrict = 5;
	// 聊天允许输入的最长长度
	public static final int CHAT_MAX_LENGTH = 500;
	// 最多选择几张帮我图片
	public static int MAX_HELP_PIC = 5;

	/**
	 * A fixed page size of ten, final unlike MaxDistrict above, which can be reassigned while the
	 * app runs.
	 */
	public static final int DISTRICT_PAGE_LEN = 10;

	/**
	 * Host name only, with no scheme or path, unlike SERVER_URL, so code that needs a full address
	 * must add a scheme itself.
	 */
	public static final String ALIPAY_URL = "www.community-app.example";
}
