package com.syvolin.share;

/**
 * Wrapper class for the resources of this library
 *
 */
public final class R {
	/**
	 * no public constructor since this class just wraps up other resource
	 * classes, and should never be instantiated.
	 */
	private R() {
	}

	/**
	 * wrapper for resources under res/string in form of R.string.XXX
	 * 
	 */
	public static final class string {
		// strings for button text
		public static final int app_btn1 = 2131755079;
		public static final int app_btn2 = 2131755080;
		public static final int app_btn3 = 2131755081;
		public static final int app_btn4 = 2131755082;
		public static final int app_derect_share = 2131755086;
		public static final int app_name = 2131755091;
		public static final int app_share_comment = 2131755099;
		public static final int app_share_text = 2131755100;
		
		public static final int ssdk_alipay = 2131755542;
		public static final int ssdk_alipay_client_inavailable = 2131755543;
		public static final int ssdk_alipaymoments = 2131755544;
		public static final int ssdk_bluetooth = 2131755545;
		public static final int ssdk_dingding = 2131755546;
		public static final int ssdk_douban = 2131755547;
		public static final int ssdk_dropbox = 2131755548;
		public static final int ssdk_email = 2131755549;
		public static final int ssdk_evernote = 2131755550;
		public static final int ssdk_facebook = 2131755551;
		public static final int ssdk_facebookmessenger = 2131755552;
		public static final int ssdk_facebookmessenger_client_inavailable = 2131755553;
		public static final int ssdk_flickr = 2131755554;
		public static final int ssdk_foursquare = 2131755555;
		public static final int ssdk_gender_female = 2131755556;
		public static final int ssdk_gender_male = 2131755557;
		public static final int ssdk_google_plus_client_inavailable = 2131755558;
		public static final int ssdk_googleplus = 2131755559;
		public static final int ssdk_instagram = 2131755560;
		public static final int ssdk_instagram_client_inavailable = 2131755561;
		public static final int ssdk_instapager_email_or_password_incorrect = 2131755562;
		public static final int ssdk_instapager_login_html = 2131755563;
		public static final int ssdk_instapaper = 2131755564;
		public static final int ssdk_instapaper_email = 2131755565;
		public static final int ssdk_instapaper_login = 2131755566;
		public static final int ssdk_instapaper_logining = 2131755567;
		public static final int ssdk_instapaper_pwd = 2131755568;
		public static final int ssdk_kaixin = 2131755569;
		public static final int ssdk_kakaostory = 2131755570;
		public static final int ssdk_kakaostory_client_inavailable = 2131755571;
		public static final int ssdk_kakaotalk = 2131755572;
		public static final int ssdk_kakaotalk_client_inavailable = 2131755573;
		public static final int ssdk_laiwang = 2131755574;
		public static final int ssdk_laiwang_client_inavailable = 2131755575;
		public static final int ssdk_laiwangmoments = 2131755576;
		public static final int ssdk_line = 2131755577;
		public static final int ssdk_line_client_inavailable = 2131755578;
		public static final int ssdk_linkedin = 2131755579;
		public static final int ssdk_meipai = 2131755580;
		public static final int ssdk_mingdao = 2131755581;
		public static final int ssdk_mingdao_share_content = 2131755582;
		public static final int ssdk_neteasemicroblog = 2131755583;
		public static final int ssdk_oks_cancel = 2131755584;
		public static final int ssdk_oks_confirm = 2131755585;
		public static final int ssdk_oks_contacts = 2131755586;
		public static final int ssdk_oks_multi_share = 2131755587;
		public static final int ssdk_oks_pull_to_refresh = 2131755588;
		public static final int ssdk_oks_refreshing = 2131755589;
		public static final int ssdk_oks_release_to_refresh = 2131755590;
		public static final int ssdk_oks_share = 2131755591;
		public static final int ssdk_oks_share_canceled = 2131755592;
		public static final int ssdk_oks_share_completed = 2131755593;
		public static final int ssdk_oks_share_failed = 2131755594;
		public static final int ssdk_oks_sharing = 2131755595;
		public static final int ssdk_pinterest = 2131755596;
		public static final int ssdk_pinterest_client_inavailable = 2131755597;
		public static final int ssdk_plurk = 2131755598;
		public static final int ssdk_pocket = 2131755599;
		public static final int ssdk_qq = 2131755600;
		public static final int ssdk_qq_client_inavailable = 2131755601;
		public static final int ssdk_qzone = 2131755602;
		public static final int ssdk_renren = 2131755603;
		public static final int ssdk_share_to_facebook = 2131755604;
		public static final int ssdk_share_to_googleplus = 2131755605;
		public static final int ssdk_share_to_mingdao = 2131755606;
		public static final int ssdk_share_to_qq = 2131755607;
		public static final int ssdk_share_to_qzone = 2131755608;
		public static final int ssdk_share_to_qzone_default = 2131755609;
		public static final int ssdk_share_to_youtube = 2131755610;
		public static final int ssdk_shortmessage = 2131755611;
		public static final int ssdk_sinaweibo = 2131755612;
		public static final int ssdk_sohumicroblog = 2131755613;
		public static final int ssdk_sohusuishenkan = 2131755614;
		public static final int ssdk_symbol_ellipsis = 2131755615;
		public static final int ssdk_tencentweibo = 2131755616;
		public static final int ssdk_tumblr = 2131755617;
		public static final int ssdk_twitter = 2131755618;
		public static final int ssdk_use_login_button = 2131755619;
		public static final int ssdk_vkontakte = 2131755620;
		public static final int ssdk_website = 2131755621;
		public static final int ssdk_wechat = 2131755622;
		public static final int ssdk_wechat_client_inavailable = 2131755623;
		public static final int ssdk_wechatfavorite = 2131755624;
		public static final int ssdk_wechatmoments = 2131755625;
		public static final int ssdk_weibo_oauth_regiseter = 2131755626;
		public static final int ssdk_weibo_upload_content = 2131755627;
		public static final int ssdk_whatsapp = 2131755628;
		public static final int ssdk_whatsapp_client_inavailable = 2131755629;
		public static final int ssdk_yixin = 2131755630;
		public static final int ssdk_yixin_client_inavailable = 2131755631;
		public static final int ssdk_yixinmoments = 2131755632;
		public static final int ssdk_youdao = 2131755633;
		public static final int ssdk_youtube = 2131755634;

		private string() {
		}
	}
	
	/**
	 * wrapper for resources under res/layout in form of R.layout.XXX
	 *
	 */
	public static final class layout {
		// View loaded under layout
		public static final int activity_derect_share = 2131492913;
		public static final int activity_main_share = 2131492939;

		private layout() {
		}
	}
	
	/**
	 * wrapper for view ids in form of R.id.XXX
	 *
	 */
	public static final class id {
		// View ids of the controls
		public static final int button1 = 2131296552;
		public static final int button2 = 2131296553;
		public static final int button3 = 2131296554;
		public static final int button4 = 2131296555;
		public static final int linearLayout1 = 2131297035;

		private id() {
		}
	}
	
	/**
	 * wrapper for resources under res/drawable in form of R.drawable.XXX
	 *
	 */
	public static final class drawable {
		public static final int ic_launcher = 2131231154;
		public static final int ssdk_oks_classic_alipay = 2131231534;
		public static final int ssdk_oks_classic_alipaymoments = 2131231535;
		public static final int ssdk_oks_classic_bluetooth = 2131231536;
		public static final int ssdk_oks_classic_check_checked = 2131231537;
		public static final int ssdk_oks_classic_check_default = 2131231538;
		public static final int ssdk_oks_classic_dingding = 2131231539;
		public static final int ssdk_oks_classic_douban = 2131231540;
		public static final int ssdk_oks_classic_dropbox = 2131231541;
		public static final int ssdk_oks_classic_email = 2131231542;
		public static final int ssdk_oks_classic_evernote = 2131231543;
		public static final int ssdk_oks_classic_facebook = 2131231544;
		public static final int ssdk_oks_classic_facebookmessenger = 2131231545;
		public static final int ssdk_oks_classic_flickr = 2131231546;
		public static final int ssdk_oks_classic_foursquare = 2131231547;
		public static final int ssdk_oks_classic_googleplus = 2131231548;
		public static final int ssdk_oks_classic_instagram = 2131231549;
		public static final int ssdk_oks_classic_instapaper = 2131231550;
		public static final int ssdk_oks_classic_kaixin = 2131231551;
		public static final int ssdk_oks_classic_kakaostory = 2131231552;
		public static final int ssdk_oks_classic_kakaotalk = 2131231553;
		public static final int ssdk_oks_classic_laiwang = 2131231554;
		public static final int ssdk_oks_classic_laiwangmoments = 2131231555;
		public static final int ssdk_oks_classic_line = 2131231556;
		public static final int ssdk_oks_classic_linkedin = 2131231557;
		public static final int ssdk_oks_classic_meipai = 2131231558;
		public static final int ssdk_oks_classic_mingdao = 2131231559;
		public static final int ssdk_oks_classic_pinterest = 2131231560;
		public static final int ssdk_oks_classic_platform_cell_back = 2131231561;
		public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2131231562;
		public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2131231563;
		public static final int ssdk_oks_classic_pocket = 2131231564;
		public static final int ssdk_oks_classic_progressbar = 2131231565;
		public static final int ssdk_oks_classic_qq = 2131231566;
		public static final int ssdk_oks_classic_qzone = 2131231567;
		public static final int ssdk_oks_classic_renren = 2131231568;
		public static final int ssdk_oks_classic_shortmessage = 2131231569;
		public static final int ssdk_oks_classic_sinaweibo = 2131231570;
		public static final int ssdk_oks_classic_tencentweibo = 2131231571;
		public static final int ssdk_oks_classic_tumblr = 2131231572;
		public static final int ssdk_oks_classic_twitter = 2131231573;
		public static final int ssdk_oks_classic_vkontakte = 2131231574;
		public static final int ssdk_oks_classic_wechat = 2131231575;
		public static final int ssdk_oks_classic_wechatfavorite = 2131231576;
		public static final int ssdk_oks_classic_wechatmoments = 2131231577;
		public static final int ssdk_oks_classic_whatsapp = 2131231578;
		public static final int ssdk_oks_classic_yixin = 2131231579;
		public static final int ssdk_oks_classic_yixinmoments = 2131231580;
		public static final int ssdk_oks_classic_youdao = 2131231581;
		public static final int ssdk_oks_classic_youtube = 2131231582;
		public static final int ssdk_oks_ptr_ptr = 2131231583;
		public static final int ssdk_title_div = 2131231584;
		public static final int ssdk_auth_title_back = 2131231531;
		public static final int ssdk_back_arr = 2131231532;
		public static final int ssdk_logo = 2131231533;

		private drawable() {
		}
	}
	
	/**
	 * wrapper for resources under res/mipmap in form of R.mipmap.XXX
	 *
	 */
	public static final class mipmap {
		public static final int ic_launcher = 2131623936;

		private mipmap() {
		}
	}
	
	/**
	 * wrapper for resources under res/values/styles.xml in form of R.style.XXX
	 *
	 */
	public static final class style {
		public static final int AppTheme = 2131820555;

		private style() {
		}
	}
	
    public static final class color {

        public static final int colorAccent = 2131099707;
        public static final int colorPrimary = 2131099708;
        public static final int colorPrimaryDark = 2131099709;


        private color() {
        }
    }
    
    public static final class dimen {

        public static final int activity_horizontal_margin = 2131165277;

        public static final int activity_vertical_margin = 2131165278;


        private dimen() {
        }
    }

}
