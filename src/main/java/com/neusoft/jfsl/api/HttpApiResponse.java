/*
 * Base type for parsed server replies, holding a numeric code and a message that Gson fills by
 * matching JSON keys to the field names. Reading the message passes it through translateErrorToCn,
 * which maps known server message keys to Chinese text and returns any other key unchanged.
 * Subclasses add their own fields and inherit both the code and message pair and the translation.
 */
package com.neusoft.jfsl.api;

import java.io.Serializable;

/**
 * 类说明：接口响应基类 用的 Gson 进行json的解析,所以响应类属性名称与服务器端保持一致
*/
public class HttpApiResponse implements Serializable,HttpApiError {

	private static final long serialVersionUID = 1L;
	/**
	 * Capitalised names match the JSON keys, because a default Gson maps keys to field names
	 * exactly; renaming either field would leave it null after parsing. Code is an Integer rather
	 * than an int, so a reply without a Code key leaves it null, which callers such as MsgSendJob
	 * test before comparing.
	 */
	private Integer Code;
	private String Msg;
	
	public Integer getCode() {
		return Code;
	}
	
	public void setCode(Integer code){
		Code=code;
	}
	public String getMsg() {
		// The null check is needed because translateErrorToCn calls equals on its argument and
		// would throw on null. Only the returned text is translated and the stored key is kept,
		// e.g. a stored "UserLocked" is returned as 用户被锁定.
		return Msg == null ? null : translateErrorToCn(Msg);
	}
	
	public void setMsg(String msg){
		Msg=msg;
	}
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		// Keys are compared in order with exact, case-sensitive equals, and the first match
		// returns. A key with different casing, such as "userlocked", reaches the final branch and
		// comes back as given. Near pairs such as UserNameExist and UserNameExists are separate
		// entries.
		if(errorEnMsg.equals("UserNameOrPasswordIsNull"))return "用户名或密码为空";
		else if(errorEnMsg.equals("LoginSuccess"))return "登陆成功";
		else if(errorEnMsg.equals("RegisterSuccess"))return "注册成功";
		else if(errorEnMsg.equals("UserIdIsInvalid"))return "用户ID不合法";
		else if(errorEnMsg.equals("SetProfileFailed"))return "设置用户资料失败";
		else if(errorEnMsg.equals("PersonIdIsNull"))return "用户ID为空";
		else if(errorEnMsg.equals("PersonIdIsInvalid"))return "用户ID不合法";
		else if(errorEnMsg.equals("CanNotAddYouSelf"))return "不能将自己加为好友";
		else if(errorEnMsg.equals("FriendIdIsInvalid"))return "好友ID不合法";
		else if(errorEnMsg.equals("AlreadyExistInFriendList"))return "已经添加为好友";
		else if(errorEnMsg.equals("FriendNeedVerify"))return "好友需要身份验证，请等待其通过验证";
		else if(errorEnMsg.equals("NotExistInFriendList"))return "不在对方的好友列表中";
		else if(errorEnMsg.equals("NotExistFriendRequest"))return "不存在该好友请求";
		else if(errorEnMsg.equals("UserIdOrTokenIsNull"))return "用户ID或Token为空";
		else if (errorEnMsg.equals("ItemCountInValid"))return "购买数量非法";
		else if (errorEnMsg.equals("SelectedItemNotExist"))return "选择的商品不存在";
		else if (errorEnMsg.equals("UserCoindsNotEnough"))return "用户金币数不足";
		else if (errorEnMsg.equals("UserProfileValueIsNull")) return "用户性别、q生日非法";
		else if (errorEnMsg.equals("UserNotExist")) return "用户不存在";
		else if (errorEnMsg.equals("UserProfileInitialized"))return "用户资料已初始化";
		else if (errorEnMsg.equals("NotAllowThisFileType"))return "上传文件类型不合法";
		else if (errorEnMsg.equals("NotAllowBuy"))return "禁止购买此商品";
		else if (errorEnMsg.equals("NameOrPwdIsError"))return "用户或密码不正确";
		else if (errorEnMsg.equals("UserMailOrPasswordIsNull"))return "用户或密码为空";
		else if (errorEnMsg.equals("UserMailIsInValid"))return "邮箱无效";
		else if (errorEnMsg.equals("UserNameExist"))return "此用户名已经存在";
		else if (errorEnMsg.equals("UserLocked"))return "用户被锁定";
		else if (errorEnMsg.equals("PayIdIsInvalid"))return "支付类型错误";
		else if (errorEnMsg.equals("MoneyIsInvalid"))return "充值卡金额错误";
		else if (errorEnMsg.equals("PayFailed"))return "支付失败";
		else if (errorEnMsg.equals("RegisterSuccess"))return "注册成功"; 
		else if (errorEnMsg.equals("SystemError"))return "系统繁忙稍后重试";
		else if (errorEnMsg.equals("LogOutTime"))return "登陆超时请重新登陆";
		else if (errorEnMsg.equals("ShopIsNotExist"))return "商户不存在";
		else if (errorEnMsg.equals("ShopIsAppendFavorited"))return "商户已收藏";
		
		else if (errorEnMsg.equals("AddFavoriteShopSuccess"))return "商户收藏成功";
		else if (errorEnMsg.equals("GetFavoriteShopSuccess"))return "获取成功";
		else if (errorEnMsg.equals("PleaseWaitMoment"))return "请稍等";
		
		else if (errorEnMsg.equals("UserNoQueue"))return "您还不在队列中请稍等";
		else if (errorEnMsg.equals("OldPwdNotFind"))return "原密码不正确";
		else if(errorEnMsg.equals("UserIsOnQueue"))return "您已经在排队了";
		else if(errorEnMsg.equals("OldQueueNoCancel"))return "您已经在这家商户排队了";
		else if(errorEnMsg.equals("SubmitParametersIsWrong"))return "提交参数有误或没有填写";
		else if(errorEnMsg.equals("ShopIsAppendFavorited"))return "商户已收藏";
		else if(errorEnMsg.equals("ShopDiscountIsNull"))return "该商家暂时没有活动哦";
		else if (errorEnMsg.equals("GetNoSearchShops"))return "已经没有更多";
		else if (errorEnMsg.equals("UserNameExists"))return "用户已存在";
		else if (errorEnMsg.equals("TokenIsInvalid"))return "TokenIsInvalid";
		else if (errorEnMsg.equals("UserMailOrPasswordIsInvalid"))return "用户邮箱或密码不正确";
		else if (errorEnMsg.equals("UserPhoneOrPasswordIsInvalid"))return "用户手机号或密码不正确";
		else if (errorEnMsg.equals("TooManyTimes"))return "次数太多";
		else if (errorEnMsg.equals("PhoneIsInvalid"))return "号码没有注册";
		else if (errorEnMsg.equals("phoneExist"))return "电话号已存在";
		else if (errorEnMsg.equals("mailExist"))return "邮箱已存在";
		else if (errorEnMsg.equals("nameExist"))return "用户名称已经存在";
		else if (errorEnMsg.equals("ValidationCodeIsInvalid"))return "验证码不正确";
		else if (errorEnMsg.equals("LogInAccoutOrPasswordIsInvalid"))return "用户名或密码不正确";
		else if (errorEnMsg.equals("RegisterInfoNameExist"))return "用户名称已经存在";
		else if (errorEnMsg.equals("PhoneOrVilidateCodeIsInvalid"))return "手机号或验证码不正确";
		else if (errorEnMsg.equals("RegisterInfoPhoneExist"))return "号码已经被注册";
		else return errorEnMsg;
	}
}
