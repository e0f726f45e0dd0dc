package com.neusoft.jfsl.data;

/**
 * Entries are plain constants. Any code that uses ordinal() would shift if an entry were inserted
 * or reordered.
 */
public enum Rule {
  None,
  // 未登录，可执行
  Anony,
  // 登录
  Login,
  // 验证码
  VerificationCode,
  // 修改密码的服务器接口
  PwdFindCommit,
  // 获取激活码
  GetActivatioKey,
  // 注册
  Register,
  // 删除我的单位
  DelDistrict,
  // 切换我的单位
  ChgDistrict,
  // 搜索单位
  DistrictSearch,
  // 绑定单位
  DistrictBind,
  // 超级店长
  Store,
  // 收藏
  Collective,
  // 保洁
  Clean,
  // 洗车
  Washing,
  // 单位信息列表
  DistrictInfoList,
  // 常用号码首页
  CommonNum,
  // 板块
  Plate,
  // 购物车
  Cart,
  // 商品类别
  CategoryList,
  // 商品搜索
  StoreSearch,
  // 商品详细
  GoodsDetail,
  // 我的商品详细
  GoodsMyDetail,
  // 向购物车里添加商品
  AddCart,
  // “立即购买”按键（商品详细）
  BuyNowInDetail,
  // “加入购物车”按键（商品详细）
  CartInDetail,
  EditAddress,
  // 商品详细核对
  CheckGoodsDetail,
  // 订单提交
  OrderCommit,
  // 在线支付下单
  PayCommit,
  // 图片界面下单“立即购买”按键
  BuyNowInPic,
  // 按类别取收藏列表
  CollListByType,
  // 收藏详细
  CollDetail,
  // 收藏图片界面下单“立即购买”按键
  CollInPic,
  CleanPhone,
  CleanReserve,
  CleanList,
  CleanCommit,
  WashingPhone,
  WashingReserve,
  CommonNumCall,
  CommonNumAdd,
  CommonNumChg,
  // 获取热点评论
  ListCircle,
  NeighbourSearch,
  // 消息通知
  MsgSetting,
  NeighHistory,
  // 停用
  CloseMsgTip,
  // 联系人信息
  ContactInfo,
  /**
   * History actions: delete, and moving to the first, last, next or previous entry.
   */
  HisDel,
  HisFirst,
  HisLast,
  HisNext,
  HisPre,
  // 我的订单列表
  OrderList,
  // 类别商品
  MyCollByType,
  /**
   * This is a separate constant from MyCollByType, and the two are not aliases.
   */
  MyCollectByType,
  // 编码
  Coding,
  // 省流量、无图模式
  _2G_3G_NoImg,
  // 缓存清理
  CacheClean,
  // 检查更新
  ChechUpdate,
  // 关于我们
  AboutUs,
  // 退出登陆
  LogOut,
  // 我的订单 - 留言
  Remark,
  // 用户满意度评价
  Grade,
  // 我的订单 - 联系客服
  CustomCall,
  // 头像
  Avatar,
  // 昵称
  NickName,
  // 性别
  Gender,
  // 个性签名
  PersonSign,
  // 修改密码
  ChgPwd,
  // 修改手机号码
  ChgPhone,
  // 获取编码
  GetCoding,
  // 注册编码
  CodingSuccess,
  // 我的订单 通过type分支四种电话
  // 对于维修工而言，type等于"0"（固定值）时，call的是客服；而对于客户来说，type等于"0"（固定值）时：
  // Type为"1","2"，"3"时，Call的是维修工。
  OrderCall,
  // 客户取消订单
  OrderCancel,
  // 分享
  ShareByMail,
  /**
   * Each share channel has its own constant.
   */
  ShareByMsg,
  ShareByWeixin,
  ShareByWeixinCircle,
  // 我的中奖
  AwardList
}
