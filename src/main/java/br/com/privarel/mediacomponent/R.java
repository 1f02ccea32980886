package br.com.privarel.mediacomponent;

public final class R {

    public static final class array {
        public static final int urls = 2131230723;
    }

    public static final class color {
        public static final int transparent = 2131296275;
        public static final int mediacontroller_bg = 2131296267;
        public static final int mediacontroller_bg_pressed = 2131296268;
    }

    public static final class drawable {
        public static final int mediacontroller_pause = 2130837604;
        public static final int mediacontroller_play = 2130837605;
        public static final int scrubber_control_disabled_holo = 2130837619;
        public static final int scrubber_control_focused_holo = 2130837620;
        public static final int scrubber_control_normal_holo = 2130837621;
        public static final int scrubber_control_pressed_holo = 2130837622;
        public static final int scrubber_control_selector_holo = 2130837623;
        public static final int scrubber_primary_holo = 2130837624;
        public static final int scrubber_progress_horizontal_holo_dark = 2130837625;
        public static final int scrubber_secondary_holo = 2130837626;
        public static final int scrubber_track_holo_dark = 2130837627;
        public static final int background = 2130837509;
        public static final int mediacontroller_button = 2130837603;
        public static final int bgrepeat = 2130837518;
        public static final int ic_launcher = 2130837587;
        public static final int pause_icon = 2130837611;
        public static final int play_icon = 2130837614;
        public static final int icon_pause = 2130837592;
        public static final int icon_play = 2130837593;
        public static final int icon_stop = 2130837594;
        public static final int app_icon = 2130837506;
    }

    public static final class id {
        public static final int mediacontroller_play_pause = 2131427421;
        public static final int mediacontroller_time_current = 2131427422;
        public static final int mediacontroller_time_total = 2131427423;
        public static final int mediacontroller_seekbar = 2131427424;
        public static final int mediacontroller_file_name = 2131427425;
        public static final int mediaButton = 2131427418;
        public static final int title = 2131427420;
        public static final int logo = 2131427419;
    }

    public static final class layout {
        public static final int mediacontroller = 2130903073;
        public static final int media_player_notification = 2130903072;
    }

    public static final class string {
        public static final int action_settings = 2131165205;
        public static final int app_name = 2131165206;
        public static final int hello_world = 2131165223;
        public static final int permission_group_tools_description = 2131165267;
        public static final int permission_group_tools_label = 2131165268;
        public static final int permission_receive_messages_description = 2131165269;
        public static final int permission_receive_messages_label = 2131165270;
        public static final int permission_write_providers_description = 2131165271;
        public static final int permission_write_providers_label = 2131165272;
        public static final int cancel = 2131165210;
        public static final int try_again = 2131165322;
        public static final int reset = 2131165287;
        public static final int play_button = 2131165273;
        public static final int pause_button = 2131165266;
        public static final int on_demand = 2131165265;
        public static final int title_activity_on_demand = 2131165297;
        public static final int isPlaying = 2131165224;
        public static final int no_connection_available = 2131165259;
        public static final int no_connection_available_title = 2131165260;
        public static final int nome_radio = 2131165263;
        public static final int null_player = 2131165264;
        public static final int start = 2131165296;
        public static final int media_player_null = 2131165235;
        public static final int default_connection_error = 2131165214;
        public static final int attempting_to_reconnect = 2131165208;
        public static final int mediacontroller_play_pause = 2131165236;
        public static final int vitamio_library_app_name = 2131165335;
        public static final int vitamio_init_decoders = 2131165334;
        public static final int VideoView_error_button = 2131165201;
        public static final int VideoView_error_text_unknown = 2131165203;
        public static final int logo = 2131165230;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131165202;
        public static final int VideoView_error_title = 2131165204;
        public static final int media_controller = 2131165234;
    }

    public static final class style {
        public static final int MediaController_SeekBar = 2131558402;
        public static final int MediaController_Text = 2131558403;
    }
}
