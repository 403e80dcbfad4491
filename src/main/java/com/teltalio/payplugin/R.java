package com.teltalio.payplugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

	public static final class drawable {
		public static final int ad_customer_1=2130837615;
		public static final int ad_customer_2=2130837616;
		public static final int bg_inputpwd_line=2130837686;
		public static final int ic_launcher=2130837846;
		public static final int plugin_ads_image=2130838106;
		public static final int plugin_ads_indicator_bg=2130838107;
		public static final int plugin_ads_indicator_bg_grey=2130838108;
		public static final int plugin_bg_ads=2130838109;
		public static final int plugin_bg_devices=2130838110;
		public static final int plugin_bg_input=2130838111;
		public static final int plugin_bg_input_border=2130838112;
		public static final int plugin_btn_input_money_del=2130838113;
		public static final int plugin_btn_ok=2130838114;
		public static final int plugin_dash_line=2130838115;
		public static final int plugin_expression1=2130838116;
		public static final int plugin_expression2=2130838117;
		public static final int plugin_head_logo=2130838118;
		public static final int plugin_headr_back=2130838119;
		public static final int plugin_input_money_border=2130838120;
		public static final int plugin_show_input_passwd_border=2130838121;
		public static final int plugin_swipe_device_state_1=2130838122;
		public static final int plugin_swipe_device_state_2=2130838123;
		public static final int plugin_text_field_border=2130838124;
	}

	public static final class layout {
		public static final int activity_qpos_dialog=2130903154;
		public static final int plugin_account_recharge_inputmoney=2130903339;
		public static final int plugin_account_recharge_inputpasswd=2130903340;
		public static final int plugin_account_recharge_inputphone=2130903341;
		public static final int plugin_accountrecharge=2130903342;
		public static final int plugin_activity_main=2130903343;
		public static final int plugin_advertising=2130903344;
		public static final int plugin_header=2130903345;
		public static final int plugin_inputpaypasswd=2130903346;
		public static final int plugin_pay_error=2130903347;
		public static final int plugin_pay_sucess=2130903348;
		public static final int plugin_querycardbalace_error=2130903349;
		public static final int plugin_querycardbalance_sucess=2130903350;
		public static final int plugin_sign=2130903351;
		public static final int plugin_swipcard=2130903352;
	}

	public static final class style {
		public static final int AppBaseTheme=2131230731;
		public static final int AppTheme=2131230865;
		public static final int dialog=2131231084;
	}

	public static final class menu {
		public static final int main=2131623939;
	}

	public static final class id {
		public static final int action_settings=2131495340;
		public static final int actions=2131494927;
		public static final int activity_swipcard_parent=2131494328;
		public static final int advertising_app=2131494918;
		public static final int advertising_dots=2131494919;
		public static final int button1=2131493653;
		public static final int cancel=2131494148;
		public static final int certificate=2131493613;
		public static final int completion=2131493650;
		public static final int confirm=2131493596;
		public static final int content=2131493475;
		public static final int drawView=2131494926;
		public static final int error_reason=2131493612;
		public static final int firstuse_hint_1=2131494916;
		public static final int header=2131493816;
		public static final int header_back=2131494920;
		public static final int inputpasswd_content=2131494914;
		public static final int inputpasswd_passwd=2131494913;
		public static final int keyboard=2131494414;
		public static final int layout_1=2131494929;
		public static final int logo=2131493611;
		public static final int ok=2131493573;
		public static final int pay_del=2131494904;
		public static final int pay_input=2131494903;
		public static final int pay_money=2131494444;
		public static final int pay_result_batchNumber=2131493969;
		public static final int pay_result_cardNumber=2131493962;
		public static final int pay_result_createTime=2131493967;
		public static final int pay_result_customerID=2131493960;
		public static final int pay_result_customerName=2131493867;
		public static final int pay_result_custoneNumber=2131493868;
		public static final int pay_result_dealType=2131493963;
		public static final int pay_result_flowId=2131493964;
		public static final int pay_result_grantNumber=2131493970;
		public static final int pay_result_issueCardInstitution=2131493966;
		public static final int pay_result_money=2131493968;
		public static final int pay_result_referenceNumber=2131493971;
		public static final int pay_result_singleInstitution=2131493965;
		public static final int pay_result_terminalNumber=2131493961;
		public static final int pay_show=2131494912;
		public static final int plugin_ads_viewpage=2131492887;
		public static final int querycardsucess_cardbalance=2131494924;
		public static final int querycardsucess_cardnumber=2131494923;
		public static final int querycardsucess_flag=2131494922;
		public static final int querycardsucess_notice=2131494925;
		public static final int reDraw=2131494928;
		public static final int redo=2131494921;
		public static final int result=2131494917;
		public static final int search_result_error_reason=2131493918;
		public static final int search_result_flag_text=2131493916;
		public static final int show_layout=2131494415;
		public static final int swipcard_card_num=2131494935;
		public static final int swipcard_carnumber=2131494933;
		public static final int swipcard_notice=2131494937;
		public static final int swipcard_state_msg=2131494936;
		public static final int swipcard_transaction=2131493870;
		public static final int swipcard_username=2131494930;
		public static final int swipe_carno_layout=2131494932;
		public static final int swipecard_device_layout=2131494934;
		public static final int swipecard_transaction_layout=2131494931;
		public static final int title=2131492938;
		public static final int title_view=2131493014;
		public static final int tvFive=2131494420;
		public static final int tvFour=2131494419;
		public static final int tvOne=2131494416;
		public static final int tvPhoneNum=2131494915;
		public static final int tvSix=2131494421;
		public static final int tvThree=2131494418;
		public static final int tvTwo=2131494417;
	}

	public static final class string {
		public static final int action_settings=2131099741;
		public static final int app_name=2131099746;
		public static final int btn_compelete=2131099752;
		public static final int btn_confirm=2131099753;
		public static final int error_reason=2131099816;
		public static final int error_trans=2131099822;
		public static final int hello_world=2131099845;
		public static final int inputphone_notice=2131099879;
		public static final int micropay_result_customerID=2131099936;
		public static final int micropay_result_money=2131099937;
		public static final int micropay_result_orderID=2131099938;
		public static final int micropay_result_status=2131099939;
		public static final int micropay_result_time=2131099940;
		public static final int pay_hint=2131099981;
		public static final int pay_result_batchNumber=2131099983;
		public static final int pay_result_cardNumber=2131099984;
		public static final int pay_result_createTime=2131099985;
		public static final int pay_result_customerID=2131099986;
		public static final int pay_result_customerName=2131099987;
		public static final int pay_result_custoneNumber=2131099988;
		public static final int pay_result_dealType=2131099989;
		public static final int pay_result_flowId=2131099990;
		public static final int pay_result_grantNumber=2131099991;
		public static final int pay_result_issueCardInstitution=2131099992;
		public static final int pay_result_money=2131099993;
		public static final int pay_result_referenceNumber=2131099994;
		public static final int pay_result_sign_tip=2131099995;
		public static final int pay_result_singleInstitution=2131099996;
		public static final int pay_result_terminalNumber=2131099997;
		public static final int payplugin_compelete=2131100018;
		public static final int querycard_notice=2131100052;
		public static final int querycarderror_flag=2131100053;
		public static final int querycarderror_reason=2131100054;
		public static final int querycardsucess_cardbalance=2131100055;
		public static final int querycardsucess_cardnumber=2131100056;
		public static final int querycardsucess_flag=2131100057;
		public static final int swipcard_carnumber=2131100111;
		public static final int swipcard_customername=2131100112;
		public static final int swipcard_dealmoney=2131100113;
		public static final int swipcard_dealname=2131100114;
		public static final int swipcard_device_option_ic=2131100116;
		public static final int swipcard_device_option_mc=2131100117;
		public static final int swipcard_device_option_restart=2131100118;
		public static final int swipcard_device_sn=2131100119;
		public static final int swipcard_msg_1=2131100122;
		public static final int swipcard_msg_2=2131100123;
		public static final int swipcard_msg_3=2131100124;
		public static final int swipcard_msg_4=2131100125;
		public static final int swipe_notice=2131100130;
		public static final int trans_again=2131100215;
		public static final int version=2131100225;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=2131165201;
		public static final int activity_vertical_margin=2131165257;
	}

}
