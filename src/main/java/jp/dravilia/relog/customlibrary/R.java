package jp.dravilia.relog.customlibrary;

public final class R {
    public static final class array {
        public static final int list_repeat=0x7f060000;
        public static final int list_repeat_values=0x7f060001;
        public static final int list_specify_day=0x7f060002;
        public static final int list_specify_day_values=0x7f060003;
    }
    public static final class attr {
        public static final int separater_src=0x7f010000;
    }
    public static final class drawable {
        public static final int ic_menu_more=0x7f020000;
        public static final int ic_menu_preferences=0x7f020001;
        public static final int ic_menu_refresh=0x7f020002;
        public static final int ic_playing_mark=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int im_breadcrumblist_separator=0x7f020005;
    }
    public static final class id {
        public static final int BackupInfo_TextView=0x7f080009;
        public static final int BackupPath_TextView=0x7f08000b;
        public static final int Backup_Layout=0x7f080006;
        public static final int Backup_Progress=0x7f080007;
        public static final int FileListCurrentPath_TextView=0x7f080000;
        public static final int FileList_ListView=0x7f080001;
        public static final int FileSelectListOK_Button=0x7f080002;
        public static final int LavelCenter_TextView=0x7f08000f;
        public static final int LavelFirst_TextView=0x7f08000c;
        public static final int LavelLast_TextView=0x7f08000d;
        public static final int LavelMax_TextView=0x7f080010;
        public static final int LavelMin_TextView=0x7f08000e;
        public static final int ModeChange_Button=0x7f080004;
        public static final int ProgressMessage_TextView=0x7f080008;
        public static final int RangeSelect_RangeSelectBar=0x7f080011;
        public static final int Setting_Button=0x7f080005;
        public static final int Setting_Item=0x7f080012;
        public static final int SourcePath_TextView=0x7f08000a;
        public static final int Start_Button=0x7f080003;
    }
    public static final class layout {
        public static final int file_list_view=0x7f030000;
        public static final int file_list_view_dir=0x7f030001;
        public static final int main=0x7f030002;
        public static final int range_select_preference_dialog=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f05000e;
        public static final int copyright=0x7f05005c;
        public static final int eula_agree=0x7f050004;
        public static final int eula_cout=0x7f050008;
        public static final int eula_developer_name=0x7f050007;
        public static final int eula_disagree=0x7f050005;
        public static final int eula_is_agreed_key=0x7f050002;
        public static final int eula_message=0x7f050009;
        public static final int eula_ok=0x7f050006;
        public static final int eula_title=0x7f050003;
        public static final int file_list_dont_get_list=0x7f05000b;
        public static final int file_list_empty=0x7f05000c;
        public static final int file_list_select_here=0x7f05000a;
        public static final int hello=0x7f05000d;
        public static final int m0100_start_backup=0x7f05000f;
        public static final int m0100_start_restore=0x7f050010;
        public static final int m0100_stop=0x7f050011;
        public static final int m0101_source_name=0x7f050012;
        public static final int m0102_backup_name=0x7f050013;
        public static final int m0103_not_found=0x7f050014;
        public static final int m0104_restore=0x7f050015;
        public static final int m0200_setting=0x7f050016;
        public static final int m0300_ready=0x7f050017;
        public static final int m0301_finish=0x7f050018;
        public static final int m0302_error=0x7f050019;
        public static final int m0303_break=0x7f05001a;
        public static final int m0304_search_file=0x7f05001b;
        public static final int m0305_copy_file=0x7f05001c;
        public static final int m0400_cannot_operate=0x7f05001d;
        public static final int m0401_caution=0x7f05001e;
        public static final int m0410_restore_caution1=0x7f05001f;
        public static final int m0411_restore_caution2=0x7f050020;
        public static final int m0500_apk_unknown_title=0x7f050021;
        public static final int m0501_apk_unknown_message=0x7f050022;
        public static final int m0502_apk_unknown_error=0x7f050023;
        public static final int m1001_exclusion=0x7f050024;
        public static final int m1002_credit=0x7f050025;
        public static final int m1003_backupfolder=0x7f050026;
        public static final int m1004_auto_backup=0x7f050027;
        public static final int m1005_log=0x7f050028;
        public static final int m1006_application=0x7f050029;
        public static final int m1101_image=0x7f05002a;
        public static final int m1102_audio=0x7f05002b;
        public static final int m1103_movie=0x7f05002c;
        public static final int m1104_hidden=0x7f05002d;
        public static final int m1110_auto_backup=0x7f05002e;
        public static final int m1111_auto_backup_enable=0x7f05002f;
        public static final int m1111_auto_backup_enable_detail=0x7f050030;
        public static final int m1112_auto_backup_repeat=0x7f050031;
        public static final int m1113_auto_backup_time=0x7f050032;
        public static final int m1113_auto_backup_time_message=0x7f050033;
        public static final int m1114_auto_backup_specify_day=0x7f050034;
        public static final int m1115_auto_backup_specify_day_sunday=0x7f050035;
        public static final int m1116_auto_backup_specify_day_monday=0x7f050036;
        public static final int m1117_auto_backup_specify_day_tuesday=0x7f050037;
        public static final int m1118_auto_backup_specify_day_wednesday=0x7f050038;
        public static final int m1119_auto_backup_specify_day_thursday=0x7f050039;
        public static final int m1120_auto_backup_specify_day_friday=0x7f05003a;
        public static final int m1120_log=0x7f05003c;
        public static final int m1121_auto_backup_specify_day_saturday=0x7f05003b;
        public static final int m1130_application=0x7f05003d;
        public static final int m1130_application_message=0x7f05003e;
        public static final int m1131_apklistupper=0x7f05003f;
        public static final int m1131_apklistupper_message=0x7f050040;
        public static final int m1301_folder=0x7f050041;
        public static final int m2000_attention=0x7f050042;
        public static final int m2001_please_download=0x7f050043;
        public static final int m8000_backup_path=0x7f050044;
        public static final int m8001_through_image=0x7f050045;
        public static final int m8002_through_audio=0x7f050046;
        public static final int m8003_through_movie=0x7f050047;
        public static final int m8004_through_hidden=0x7f050048;
        public static final int m8010_auto_backup=0x7f050049;
        public static final int m8011_auto_backup_enable=0x7f05004a;
        public static final int m8012_auto_backup_repeat=0x7f05004b;
        public static final int m8013_auto_backup_time=0x7f05004c;
        public static final int m8013_auto_backup_time_hour=0x7f05004d;
        public static final int m8013_auto_backup_time_minute=0x7f05004e;
        public static final int m8014_auto_backup_specify_day=0x7f05004f;
        public static final int m8015_auto_backup_specify_day_sunday=0x7f050050;
        public static final int m8016_auto_backup_specify_day_monday=0x7f050051;
        public static final int m8017_auto_backup_specify_day_tuesday=0x7f050052;
        public static final int m8018_auto_backup_specify_day_wednesday=0x7f050053;
        public static final int m8019_auto_backup_specify_day_thursday=0x7f050054;
        public static final int m8020_auto_backup_specify_day_friday=0x7f050055;
        public static final int m8020_log=0x7f050057;
        public static final int m8021_auto_backup_specify_day_saturday=0x7f050056;
        public static final int m8030_application=0x7f050058;
        public static final int m8031_apklistupper=0x7f050059;
        public static final int utility_attention=0x7f050000;
        public static final int utility_please_download=0x7f050001;
        public static final int version_code=0x7f05005a;
        public static final int version_name=0x7f05005b;
    }
    public static final class styleable {
        public static final int[] BreadCrumbList={ R.attr.separater_src };
        public static final int BreadCrumbList_separater_src=0;
    }
    public static final class xml {
        public static final int setting_pref=0x7f040000;
    }
}
