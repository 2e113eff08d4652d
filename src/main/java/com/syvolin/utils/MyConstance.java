/*
 * Holds the backend endpoint URLs, the WeChat OAuth endpoints and the payment settings as public
 * static fields. Each backend URL joins HTTP_HOST, "/index.php/", API_VERSION and a route, and the
 * join happens once, when the class is initialized. The fields are not final, so other code may
 * reassign them. Reassigning one changes only that field, never the URLs already built from it.
 */
package com.syvolin.utils;

public class MyConstance {

         /**
          * API_VERSION and HTTP_HOST are read while every backend URL below is initialized, so
          * changing them at runtime does not alter those URLs; to target another host or version,
          * edit these initial values.
          */
         public static String API_VERSION = "v11";
         public static String HTTP_HOST = "https://www.backend.example";


    public static String WEB_ACCESS_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/http/?";
    public static String SYSTEMUSER_LOGIN_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_login/login";
    public static String SYSTEMUSER_REGISTER_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_register/add";
    /**
     * Unlike the login, register and update URLs, which end at the route name, the logout URL ends
     * in "?" and so takes a query string appended directly.
     */
    public static String SYSTEMUSER_LOGOUT_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_login/logout?";
    public static String SYSTEMUSER_UPDATE_INFO_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_login/update_info";

    public static String UPDATE_WEIXIN_USER_TO_SERVER_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/weixinuser_register/index/?";
    public static String GET_CLASS_DETAIL_GOODS = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_factory/get_class_goods/?";
    //订单支付
    public static String POST_PRE_ORDER_TO_SERVER = HTTP_HOST + "/index.php/" + API_VERSION + "/orders_factory/post_pre_order/";
    /**
     * The order, promote and coin routes end in "/", so text appended to them becomes a further
     * path segment rather than a query parameter.
     */
    public static String CANCEL_PAY_ORDER = HTTP_HOST + "/index.php/" + API_VERSION + "/orders_factory/cancel_pay_order/";

    //推广接口
    public static String GET_PROMOTE_CODE = HTTP_HOST + "/index.php/" + API_VERSION + "/promote_factory/get_promote_content/";
    public static String GET_PROMOTE_USER = HTTP_HOST + "/index.php/" + API_VERSION + "/promote_factory/get_promote_user/";
    public static String GET_USER_PROMOTE_LIST = HTTP_HOST + "/index.php/" + API_VERSION + "/promote_factory/get_user_promote_list/";
    public static String GET_USER_PROMOTE_ORDER_LIST = HTTP_HOST + "/index.php/" + API_VERSION + "/promote_factory/get_user_promote_order_list/";

    public static String UPDATE_CODE_TO_SERVER = HTTP_HOST + "/index.php/" + API_VERSION + "/promote_factory/post_invited_code/";

    //金币账户管理接口
    public static String GET_USER_COIN = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/get_user_coin/";
    public static String GET_PREPAY_FUNCTION = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/get_prepay_goods_function/";
    public static String PAY_CUSTOMER_ORDER = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/pay_customer_order/";
    //金币添加管理
    public static String GET_COIN_DRAW_PRE_ADJUST = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/get_coin_draw_pre_adjust/";
    public static String GET_USER_MAKE_MONEY_ORDERS = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/get_user_make_money_orders/";
    public static String GET_USER_DRAW_MONEY_ORDERS = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/get_user_draw_money_orders/";
    //分类接口
    public static String GET_CLASS_ALL_CHILD_CLASS = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_class_factory/get_all_stick_class/";
    public static String GET_STICKS_FROM_CLASS_ID = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_stick_factory/get_stick_from_class_id/";
    public static String GET_STICKS_BEFORE = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_stick_factory/get_common_all_stick_before/";
    public static String GET_STATIC_TEMPLATE_BEFORE = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_static_template_factory/get_common_all_static_template_before/";
    public static String GET_STATIC_TEMPLATE_FROM_CLASS_ID = HTTP_HOST + "/index.php/" + API_VERSION + "/goods_static_template_factory/get_static_template_from_class_id/";

    public static String GET_BEFORE_100_VIP = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_login/get_before_100_vip";

    //验证token是否有效
    public static String SYSTEMUSER_CHECK_TOKEN_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/system_user_login/check_token";
    //获取代理信息
    public static String GET_AGENT_INFO = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/get_agent_info";
    //获取app information
    public static String GET_AGENT_APP_INFO = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/is_exit_agent_app/";
    //获取推广的图片和推广链接
    public static String GET_AGENT_PROMOTE_URL = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/agent_app_view/?apk_name=";
    //获取代理用户对应列表
    public static String GET_AGENT_USERS_LIST = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/get_agent_users_list";
    //生成代理app
    public static String GENERATE_AGENT_APP = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/generate_agent_app";
    //获取代理金币提现及充值列表
    public static String GET_USER_MAKE_MONEY_ORDERS_AGENT = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/generate_agent_coin_order";
    public static String GET_DRAW_ORDERS_AGENT = HTTP_HOST + "/index.php/" + API_VERSION + "/agent_factory/get_agent_draw_coin_order";
    /**
     * Although grouped with the agent routes, this one is served by the coin_factory route group.
     */
    public static String PAY_AGENT_ORDER_PRE = HTTP_HOST + "/index.php/" + API_VERSION + "/coin_factory/pay_agent_order";
    //生成红包订单
    public static String GET_PRE_REDPACKET_ORDER = HTTP_HOST + "/index.php/" + API_VERSION + "/redpacket_factory/get_pre_redpacket_order";
    public static String OPEN_PRE_REDPACKET = HTTP_HOST + "/index.php/" + API_VERSION + "/redpacket_factory/open_pre_redpacket";
//-----------------微信接口

    public static String CHECK_ACCESSTOKEN_VALID = "https://api.weixin.qq.com/sns/auth?";//验证accesstoken
    /**
     * The WeChat endpoints are complete absolute URLs that use neither HTTP_HOST nor API_VERSION,
     * so changing those two leaves these untouched.
     */
    public static String REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";//刷新accesstoken
    public static String GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?";//获取微信用户信息

    public static String DEVICE = "android";




    public static String  MT_ID = "YOUR_MT_ID";//appid
    public static String  PAY_METHOD = "dssyxj_and_wx";//微信支付方式
    public static String  PAY_METHOD_ALIPAY = "dssyxj_and_alipay";//支付宝支付方式
    public static int PAY_TAG_WEIXIN = 1;
    public static int PAY_TAG_ALIPAY = 2;
    /**
     * PAY_TAG copies PAY_TAG_WEIXIN's value at class initialization; reassigning PAY_TAG_WEIXIN or
     * PAY_TAG_ALIPAY later does not change it, so switching the payment method means assigning
     * PAY_TAG itself, e.g. PAY_TAG = PAY_TAG_ALIPAY gives 2.
     */
    public static int PAY_TAG = PAY_TAG_WEIXIN;//支付宝为2，默认微信为 1



}
