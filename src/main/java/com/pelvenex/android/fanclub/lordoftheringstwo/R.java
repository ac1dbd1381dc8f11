package com.pelvenex.android.fanclub.lordoftheringstwo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bg_color=0x7f040000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int go=0x7f060013;
        public static final int home_web_view=0x7f060001;
        public static final int home_web_view_container=0x7f060000;
        public static final int imageButtonsContainer=0x7f060002;
        public static final int musicPlabackControllsContainer=0x7f060005;
        public static final int musicPlayButton=0x7f060006;
        public static final int musicRingtoneButton=0x7f060003;
        public static final int musicSaveButton=0x7f060004;
        public static final int musicStopButton=0x7f060007;
        public static final int music_web_view=0x7f06000c;
        public static final int music_web_view_container=0x7f06000b;
        public static final int navigationControllsContainer=0x7f060008;
        public static final int photoNavigationControllsContainer=0x7f06000f;
        public static final int photoNextButton=0x7f06000a;
        public static final int photoPreviousButton=0x7f060009;
        public static final int photosSaveButton=0x7f06000e;
        public static final int photosWallpaperButton=0x7f06000d;
        public static final int photos_web_view=0x7f060011;
        public static final int photos_web_view_container=0x7f060010;
        public static final int surface=0x7f060012;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int music_layout=0x7f030001;
        public static final int photos_layout=0x7f030002;
        public static final int preview=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_type=0x7f050002;
        public static final int app_uid=0x7f050001;
        public static final int button_close=0x7f050017;
        public static final int button_ok=0x7f050018;
        public static final int fanclub_id=0x7f05000c;
        public static final int fanclub_music_soundbites_url=0x7f05000b;
        public static final int fanclub_music_url=0x7f05000a;
        public static final int fanclub_photos_url=0x7f050009;
        public static final int fanclub_url=0x7f050008;
        public static final int go=0x7f050011;
        public static final int msg_error_cannot_save_file=0x7f050014;
        public static final int msg_no_network=0x7f050010;
        public static final int msg_please_wait=0x7f05000d;
        public static final int msg_ringtone_set=0x7f05000f;
        public static final int msg_saved_at=0x7f05000e;
        public static final int msg_success_saved=0x7f050013;
        public static final int msg_success_wallpaper_set=0x7f050012;
        public static final int props_debug_log_enabled=0x7f050004;
        public static final int props_music_sdcard_path=0x7f050005;
        public static final int props_photo_sdcard_path=0x7f050006;
        public static final int props_google_analitics=0x7f050007;
        public static final int save=0x7f050016;
        public static final int socialType=0x7f050003;
        public static final int text_no_sdcard=0x7f050015;
    }
}
