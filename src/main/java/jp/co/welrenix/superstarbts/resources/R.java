package jp.co.welrenix.superstarbts.resources;

public final class R {
  public static final class anim {
    public static final int mintegral_reward_activity_open=0x7f05000b;
    public static final int mintegral_reward_activity_stay=0x7f05000c;
  }
  public static final class color {
    public static final int adaptiveicon_background=0x7f0b0010;
    public static final int mintegral_reward_black=0x7f0b0051;
    public static final int mintegral_reward_cta_bg=0x7f0b0052;
    public static final int mintegral_reward_desc_textcolor=0x7f0b0053;
    public static final int mintegral_reward_endcard_hor_bg=0x7f0b0054;
    public static final int mintegral_reward_endcard_land_bg=0x7f0b0055;
    public static final int mintegral_reward_endcard_line_bg=0x7f0b0056;
    public static final int mintegral_reward_endcard_vast_bg=0x7f0b0057;
    public static final int mintegral_reward_kiloo_background=0x7f0b0058;
    public static final int mintegral_reward_minicard_bg=0x7f0b0059;
    public static final int mintegral_reward_six_black_transparent=0x7f0b005a;
    public static final int mintegral_reward_title_textcolor=0x7f0b005b;
    public static final int mintegral_reward_white=0x7f0b005c;
    public static final int mintegral_video_common_alertview_bg=0x7f0b005d;
    public static final int mintegral_video_common_alertview_cancel_button_bg_default=0x7f0b005e;
    public static final int mintegral_video_common_alertview_cancel_button_bg_pressed=0x7f0b005f;
    public static final int mintegral_video_common_alertview_cancel_button_textcolor=0x7f0b0060;
    public static final int mintegral_video_common_alertview_confirm_button_bg_default=0x7f0b0061;
    public static final int mintegral_video_common_alertview_confirm_button_bg_pressed=0x7f0b0062;
    public static final int mintegral_video_common_alertview_confirm_button_textcolor=0x7f0b0063;
    public static final int mintegral_video_common_alertview_content_textcolor=0x7f0b0064;
    public static final int mintegral_video_common_alertview_title_textcolor=0x7f0b0065;
    public static final int repro_push_icon_background=0x7f0b0074;
  }
  public static final class dimen {
    public static final int mintegral_video_common_alertview_bg_padding=0x7f0700b2;
    public static final int mintegral_video_common_alertview_button_height=0x7f0700b3;
    public static final int mintegral_video_common_alertview_button_margintop=0x7f0700b4;
    public static final int mintegral_video_common_alertview_button_radius=0x7f0700b5;
    public static final int mintegral_video_common_alertview_button_textsize=0x7f0700b6;
    public static final int mintegral_video_common_alertview_button_width=0x7f0700b7;
    public static final int mintegral_video_common_alertview_content_margintop=0x7f0700b8;
    public static final int mintegral_video_common_alertview_content_size=0x7f0700b9;
    public static final int mintegral_video_common_alertview_contentview_maxwidth=0x7f0700ba;
    public static final int mintegral_video_common_alertview_contentview_minwidth=0x7f0700bb;
    public static final int mintegral_video_common_alertview_title_size=0x7f0700bc;
  }
  public static final class drawable {
    public static final int bts_push_icon=0x7f020055;
    public static final int mintegral_cm_backward=0x7f020094;
    public static final int mintegral_cm_backward_disabled=0x7f020095;
    public static final int mintegral_cm_backward_nor=0x7f020096;
    public static final int mintegral_cm_backward_selected=0x7f020097;
    public static final int mintegral_cm_end_animation=0x7f020098;
    public static final int mintegral_cm_exits=0x7f020099;
    public static final int mintegral_cm_exits_nor=0x7f02009a;
    public static final int mintegral_cm_exits_selected=0x7f02009b;
    public static final int mintegral_cm_forward=0x7f02009c;
    public static final int mintegral_cm_forward_disabled=0x7f02009d;
    public static final int mintegral_cm_forward_nor=0x7f02009e;
    public static final int mintegral_cm_forward_selected=0x7f02009f;
    public static final int mintegral_cm_head=0x7f0200a0;
    public static final int mintegral_cm_highlight=0x7f0200a1;
    public static final int mintegral_cm_progress=0x7f0200a2;
    public static final int mintegral_cm_refresh=0x7f0200a3;
    public static final int mintegral_cm_refresh_nor=0x7f0200a4;
    public static final int mintegral_cm_refresh_selected=0x7f0200a5;
    public static final int mintegral_cm_tail=0x7f0200a6;
    public static final int mintegral_reward_activity_ad_end_land_des_rl_hot=0x7f0200a7;
    public static final int mintegral_reward_close=0x7f0200a8;
    public static final int mintegral_reward_end_close_shape_oval=0x7f0200a9;
    public static final int mintegral_reward_end_land_shape=0x7f0200aa;
    public static final int mintegral_reward_end_pager_logo=0x7f0200ab;
    public static final int mintegral_reward_end_shape_oval=0x7f0200ac;
    public static final int mintegral_reward_shape_end_pager=0x7f0200ad;
    public static final int mintegral_reward_shape_progress=0x7f0200ae;
    public static final int mintegral_reward_sound_close=0x7f0200af;
    public static final int mintegral_reward_sound_open=0x7f0200b0;
    public static final int mintegral_reward_vast_end_close=0x7f0200b1;
    public static final int mintegral_reward_vast_end_ok=0x7f0200b2;
    public static final int mintegral_video_common_alertview_bg=0x7f0200b3;
    public static final int mintegral_video_common_alertview_cancel_bg=0x7f0200b4;
    public static final int mintegral_video_common_alertview_cancel_bg_nor=0x7f0200b5;
    public static final int mintegral_video_common_alertview_cancel_bg_pressed=0x7f0200b6;
    public static final int mintegral_video_common_alertview_confirm_bg=0x7f0200b7;
    public static final int mintegral_video_common_alertview_confirm_bg_nor=0x7f0200b8;
    public static final int mintegral_video_common_alertview_confirm_bg_pressed=0x7f0200b9;
    public static final int mintegral_video_common_full_star=0x7f0200ba;
    public static final int mintegral_video_common_full_while_star=0x7f0200bb;
    public static final int mintegral_video_common_half_star=0x7f0200bc;
    public static final int notification_icon_large=0x7f0200d5;
    public static final int notification_icon_small=0x7f0200d6;
  }
  public static final class id {
    public static final int linescroll=0x7f0d00e8;
    public static final int mintegral_iv_adbanner=0x7f0d00fb;
    public static final int mintegral_iv_appicon=0x7f0d00f5;
    public static final int mintegral_iv_close=0x7f0d00fd;
    public static final int mintegral_iv_hottag=0x7f0d0102;
    public static final int mintegral_iv_icon=0x7f0d0104;
    public static final int mintegral_iv_iconbg=0x7f0d0103;
    public static final int mintegral_iv_vastclose=0x7f0d010d;
    public static final int mintegral_iv_vastok=0x7f0d010e;
    public static final int mintegral_jscommon_checkBox=0x7f0d00eb;
    public static final int mintegral_jscommon_okbutton=0x7f0d00e9;
    public static final int mintegral_jscommon_webcontent=0x7f0d00ea;
    public static final int mintegral_ll_bottomlayout=0x7f0d0109;
    public static final int mintegral_playercommon_ll_loading=0x7f0d00ee;
    public static final int mintegral_playercommon_ll_sur_container=0x7f0d00ed;
    public static final int mintegral_playercommon_rl_root=0x7f0d00ec;
    public static final int mintegral_rl_bodycontainer=0x7f0d0101;
    public static final int mintegral_rl_bottomcontainer=0x7f0d00fe;
    public static final int mintegral_rl_content=0x7f0d010a;
    public static final int mintegral_rl_playing_close=0x7f0d0112;
    public static final int mintegral_rl_topcontainer=0x7f0d00fa;
    public static final int mintegral_sound_switch=0x7f0d0111;
    public static final int mintegral_sv_starlevel=0x7f0d0106;
    public static final int mintegral_tv_adtag=0x7f0d00fc;
    public static final int mintegral_tv_appdesc=0x7f0d0107;
    public static final int mintegral_tv_apptitle=0x7f0d0105;
    public static final int mintegral_tv_cta=0x7f0d0100;
    public static final int mintegral_tv_desc=0x7f0d00f6;
    public static final int mintegral_tv_install=0x7f0d00f7;
    public static final int mintegral_tv_sound=0x7f0d0110;
    public static final int mintegral_tv_vasttag=0x7f0d010c;
    public static final int mintegral_tv_vasttitle=0x7f0d010b;
    public static final int mintegral_vfpv=0x7f0d010f;
    public static final int mintegral_video_common_alertview_cancel_button=0x7f0d0116;
    public static final int mintegral_video_common_alertview_confirm_button=0x7f0d0115;
    public static final int mintegral_video_common_alertview_contentview=0x7f0d0114;
    public static final int mintegral_video_common_alertview_titleview=0x7f0d0113;
    public static final int mintegral_video_templete_container=0x7f0d00f2;
    public static final int mintegral_video_templete_progressbar=0x7f0d00f3;
    public static final int mintegral_video_templete_videoview=0x7f0d00f1;
    public static final int mintegral_video_templete_webview_parent=0x7f0d00f0;
    public static final int mintegral_view_bottomline=0x7f0d00ff;
    public static final int mintegral_view_shadow=0x7f0d0108;
    public static final int mintegral_viewgroup_ctaroot=0x7f0d00f4;
    public static final int mintegral_windwv_close=0x7f0d00f9;
    public static final int mintegral_windwv_content=0x7f0d00f8;
    public static final int progressBar=0x7f0d00ef;
    public static final int progressBar1=0x7f0d00d2;
    public static final int textView=0x7f0d00d3;
  }
  public static final class layout {
    public static final int loading_alert=0x7f040028;
    public static final int mintegral_jscommon_authoritylayout=0x7f040034;
    public static final int mintegral_playercommon_player_view=0x7f040035;
    public static final int mintegral_reward_activity_video_templete=0x7f040036;
    public static final int mintegral_reward_activity_video_templete_transparent=0x7f040037;
    public static final int mintegral_reward_clickable_cta=0x7f040038;
    public static final int mintegral_reward_endcard_h5=0x7f040039;
    public static final int mintegral_reward_endcard_native_hor=0x7f04003a;
    public static final int mintegral_reward_endcard_native_land=0x7f04003b;
    public static final int mintegral_reward_endcard_vast=0x7f04003c;
    public static final int mintegral_reward_videoview_item=0x7f04003d;
    public static final int mintegral_video_common_alertview=0x7f04003e;
  }
  public static final class string {
    public static final int mintegral_reward_appdesc=0x7f090059;
    public static final int mintegral_reward_apptitle=0x7f09005a;
    public static final int mintegral_reward_clickable_cta_btntext=0x7f09005b;
    public static final int mintegral_reward_endcard_ad=0x7f09005c;
    public static final int mintegral_reward_endcard_vast_notice=0x7f09005d;
    public static final int mintegral_reward_install=0x7f09005e;
    public static final int repro_channel_name=0x7f090040;
  }
  public static final class style {
    public static final int mintegral_reward_theme=0x7f0a0191;
    public static final int mintegral_transparent_theme=0x7f0a0192;
  }
  public static final class xml {
    public static final int network_security_config=0x7f060000;
  }
}
