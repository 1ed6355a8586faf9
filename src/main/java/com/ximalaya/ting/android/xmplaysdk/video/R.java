package com.ximalaya.ting.android.xmplaysdk.video;

public final class R {
	private R() {}

	public static final class drawable {
		public static final int switch_to_landscape = 2131166198;
		public static final int switch_to_portrait = 2131166199;
		public static final int video_bg_controller_bottom = 2131166290;
		public static final int video_bg_controller_top = 2131166291;
		public static final int video_icon_back = 2131166305;
		public static final int video_icon_loading = 2131166306;
		public static final int video_icon_pause = 2131166307;
		public static final int video_icon_play = 2131166308;
		public static final int video_icon_retry = 2131166309;
		public static final int video_progress = 2131166333;
		public static final int video_seekbar_horizontal = 2131166336;
		public static final int video_background_corner = 2131166288;
		public static final int video_brightness_dialog_bg = 2131166294;
		public static final int video_img_brightness = 2131166310;
		public static final int video_img_process = 2131166311;
		public static final int video_img_volume = 2131166312;
		public static final int video_seekbar_slider = 2131166337;
		public static final int video_bg_action_2 = 2131166289;
		public static final int video_bg_rectangle_no_solid = 2131166292;
		public static final int video_bg_restart = 2131166293;
		public static final int video_btn_more = 2131166295;
		public static final int video_btn_share = 2131166296;
		public static final int video_ic_brightness = 2131166297;
		public static final int video_ic_loading = 2131166298;
		private drawable() {}

        public static final int video_player_btn_pause_00;
        public static final int video_player_btn_pause_01 = 2131166316;
        public static final int video_player_btn_pause_02 = 2131166317;
        public static final int video_player_btn_pause_03 = 2131166318;
        public static final int video_player_btn_pause_04 = 2131166319;
        public static final int video_player_btn_pause_05 = 2131166320;
        public static final int video_player_btn_pause_06 = 2131166321;
        public static final int video_player_btn_pause_07 = 2131166322;
        public static final int video_player_btn_pause_08 = 2131166323;

        public static final int video_play_to_pause;
        public static final int video_pause_to_play;

        public static final int video_player_btn_play_00;
        public static final int video_player_btn_play_01 = 2131166325;
        public static final int video_player_btn_play_02 = 2131166326;
        public static final int video_player_btn_play_03 = 2131166327;
        public static final int video_player_btn_play_04 = 2131166328;
        public static final int video_player_btn_play_05 = 2131166329;
        public static final int video_player_btn_play_06 = 2131166330;
        public static final int video_player_btn_play_07 = 2131166331;
        public static final int video_player_btn_play_08 = 2131166332;

        public static final int video_ic_volume;
        public static final int video_ic_mute;
        public static final int video_ic_replay = 2131166300;
        public static final int video_progressbar_loading;
        public static final int video_seekbar_control_selector = 2131166335;

        public static final int video_ic_rotate = 2131166301;
        public static final int video_ic_zoom_in = 2131166303;
        public static final int video_ic_zoom_out = 2131166304;
        public static final int bg_resolution_item = 2131165445;
        public static final int main_video_btn_more = 2131165976;

        public static final int icon_back_gray = 2131165781;

        public static final int brightness_ic = 2131165478;
        public static final int brightness_0 = 2131165466;
        public static final int brightness_1 = 2131165467;
        public static final int brightness_2 = 2131165470;
        public static final int brightness_3 = 2131165471;
        public static final int brightness_4 = 2131165472;
        public static final int brightness_5 = 2131165473;
        public static final int brightness_6 = 2131165474;
        public static final int brightness_7 = 2131165475;
        public static final int brightness_8 = 2131165476;
        public static final int brightness_9 = 2131165477;
        public static final int brightness_10 = 2131165468;
        public static final int brightness_12 = 2131165469;

        static {
            video_player_btn_pause_00 = 2131166315;

            video_play_to_pause = 2131166314;
            video_pause_to_play = 2131166313;

            video_player_btn_play_00 = 2131166324;

            video_ic_volume = 2131166302;
            video_ic_mute = 2131166299;
            video_progressbar_loading = 2131166334;
        }
	}

	public static final class string {
		public static final int VideoView_error_button = 2131689486;

		public static final int vdec = 2131690033;

		public static final int v_cache = 2131690032;

		public static final int TrackType_video = 2131689479;

		public static final int VideoView_error_text_invalid_progressive_playback = 2131689487;

		public static final int TrackType_unknown = 2131689478;

		public static final int TrackType_timedtext = 2131689477;

		public static final int TrackType_subtitle = 2131689476;

		public static final int TrackType_metadata = 2131689475;

		public static final int TrackType_audio = 2131689474;

		public static final int VideoView_error_text_unknown = 2131689488;

		public static final int N_A = 2131689472;

		public static final int a_cache = 2131689496;

		public static final int fps = 2131689559;

		public static final int tcp_speed = 2131689743;

		public static final int seek_load_cost = 2131689716;

		public static final int seek_cost = 2131689715;

		public static final int load_cost = 2131689641;

		public static final int media_information = 2131689644;

		public static final int mi__selected_video_track = 2131689646;

		public static final int mi__selected_audio_track = 2131689645;

		public static final int mi_length = 2131689652;

		public static final int mi_bit_rate = 2131689647;

		public static final int mi_stream_fmt1 = 2131689659;

		public static final int mi_type = 2131689660;

		public static final int mi_player = 2131689655;

		public static final int mi_resolution = 2131689657;

		public static final int mi_frame_rate = 2131689650;

		public static final int mi_profile_level = 2131689656;

		public static final int mi_pixel_format = 2131689654;

		public static final int mi_codec = 2131689649;

		public static final int mi_media = 2131689653;

		public static final int mi_sample_rate = 2131689658;

		public static final int ijkplayer_dummy = 2131689630;

		public static final int close = 2131689537;

		public static final int app_name = 2131689529;

		public static final int mi_channels = 2131689648;

		public static final int mi_language = 2131689651;

		public static final int bit_rate = 2131689531;

		public static final int VideoView_ar_16_9_fit_parent = 2131689480;

		public static final int VideoView_ar_4_3_fit_parent = 2131689481;

		public static final int VideoView_ar_aspect_fill_parent = 2131689482;

		public static final int VideoView_ar_aspect_fit_parent = 2131689483;

		public static final int VideoView_ar_aspect_wrap_content = 2131689484;

		public static final int VideoView_ar_match_parent = 2131689485;

		public static final int VideoView_player_AndroidMediaPlayer = 2131689489;

		public static final int VideoView_player_IjkMediaPlayer = 2131689491;

		public static final int VideoView_player_IjkExoMediaPlayer = 2131689490;

		public static final int VideoView_player_none = 2131689492;

		public static final int VideoView_render_none = 2131689493;

		public static final int VideoView_render_surface_view = 2131689494;

		public static final int VideoView_render_texture_view = 2131689495;

		private string() {}
	}

	public static final class style {
		public static final int video_progress = 2131755639;
		public static final int video_seek_bar_app_theme = 2131755640;

		private style() {}
	}

	public static final class color {
        public static final int color_gray_video = 2131034440;
        public static final int color_blue_video = 2131034407;
        public static final int color_orange_video = 2131034441;

        private color() {}
	}

	public static final class layout {
		private layout() {}

		public static final int video_control_bar = 2131493488;
		public static final int video_top_bar = 2131493494;
		public static final int video_error = 2131493490;
		public static final int video_controller;
		public static final int video_guide;
		public static final int video_brightness_dialog;
		public static final int video_volume_dialog;
		public static final int video_progress_dialog;
		public static final int video_choose_resolution_dialog;
		public static final int video_choose_resolution_dialog_item;
		public static final int video_choose_speed_dialog_item;

		static {
			video_controller = 2131493489;
			video_guide = 2131493491;
			video_brightness_dialog = 2131493484;
			video_volume_dialog = 2131493495;
			video_progress_dialog = 2131493492;
			video_choose_resolution_dialog = 2131493485;
			video_choose_resolution_dialog_item = 2131493486;
			video_choose_speed_dialog_item = 2131493487;
		}
	}

	public static final class id {
		private id() {}

		public static final int tv_current_position;
		public static final int seek_bar;
		public static final int v_outside;
		public static final int tv_duration;
		public static final int tv_change_resolution;
		public static final int tv_resolution;
		public static final int tv_choose_source;
		public static final int tv_choose_speed;
		public static final int tv_switch_orientation;
		public static final int lv;

		public static final int v_default = 2131298126;
		public static final int video_iv_back;
		public static final int video_iv_more;
		public static final int video_tv_title;
		public static final int video_view_mask;
		public static final int video_bottom_bar;
		public static final int video_iv_play;
		public static final int video_seekbar = 2131298147;
		public static final int video_iv_share;
		public static final int video_download = 2131298137;
		public static final int video_iv_volume;
		public static final int stub_error;
		public static final int tv_error_hint = 2131297956;
		public static final int video_retry;
		public static final int video_tip_error = 2131298148;
		public static final int fl_content;
		public static final int video_tv_progress;
		public static final int full_video_iv_play;
		public static final int secondLayout;
		public static final int video_top_bar;
		public static final int video_tv_replay;
		public static final int iv_play = 2131297097;
		public static final int iv_back = 2131297067;
		public static final int tv_title = 2131298081;
		public static final int iv_rotate;

         public static final int video_pb_progress;
         public static final int video_pb_volume;
         public static final int video_pb_brightness;

		static {
			video_iv_back = 2131298138;
			video_iv_more = 2131298139;
			video_tv_title = 2131298152;
			video_view_mask = 2131298153;
			video_bottom_bar = 2131298136;
			video_iv_play = 2131298140;
			video_iv_share = 2131298141;
			video_iv_volume = 2131298142;
			stub_error = 2131297633;
			video_retry = 2131298146;
			fl_content = 2131296850;
			video_tv_progress = 2131298150;
			full_video_iv_play = 2131296880;
			video_tv_replay = 2131298151;

			video_pb_progress = 2131298144;
			video_pb_volume = 2131298145;
			video_pb_brightness = 2131298143;

			video_top_bar = 2131298149;

			secondLayout = 2131297515;
			iv_rotate = 2131297105;
			tv_switch_orientation = 2131298073;
			tv_change_resolution = 2131297927;
			v_outside = 2131298129;
			tv_current_position = 2131297941;
			seek_bar = 2131297519;
			tv_duration = 2131297951;
			tv_resolution = 2131298048;

			tv_choose_source = 2131297928;
			tv_choose_speed = 2131297929;
			lv = 2131297284;
		}
	}

	public static final class mipmap {
		private mipmap() {
		}

		/**
		 * 启动图标
		 */
		public static final int ic_launcher = 2131623936;

		public static final int ic_launcher_round = 2131623937;
	}
}
