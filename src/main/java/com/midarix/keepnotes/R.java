package com.midarix.keepnotes;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int background_light = 2131034143;
    public static int black = 2131034146;
    public static int divider_color = 2131034203;
    public static int fab_orange = 2131034206;
    public static int note_blue_bg = 2131034835;
    public static int note_blue_icon = 2131034836;
    public static int note_green_bg = 2131034837;
    public static int note_green_icon = 2131034838;
    public static int note_orange_bg = 2131034839;
    public static int note_orange_icon = 2131034840;
    public static int note_pink_bg = 2131034841;
    public static int note_pink_icon = 2131034842;
    public static int note_purple_bg = 2131034843;
    public static int note_purple_icon = 2131034844;
    public static int note_red_bg = 2131034845;
    public static int note_red_icon = 2131034846;
    public static int note_teal_bg = 2131034847;
    public static int note_teal_icon = 2131034848;
    public static int note_yellow_bg = 2131034849;
    public static int note_yellow_icon = 2131034850;
    public static int primary_purple = 2131034857;
    public static int text_heading = 2131034874;
    public static int text_secondary = 2131034875;
    public static int white = 2131034878;
  }

  public static final class dimen {
    private dimen() {
    }

    public static int fab_margin = 2131099792;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int action_bg_blue = 2131165304;
    public static int action_bg_orange = 2131165305;
    public static int action_bg_purple = 2131165306;
    public static int action_bg_teal = 2131165307;
    public static int avatar_1 = 2131165308;
    public static int avatar_2 = 2131165309;
    public static int avatar_3 = 2131165310;
    public static int avatar_4 = 2131165311;
    public static int avatar_5 = 2131165312;
    public static int blue_dot = 2131165315;
    public static int bottom_sheet_bg = 2131165316;
    public static int ic_back = 2131165331;
    public static int ic_camera = 2131165338;
    public static int ic_checklist = 2131165339;
    public static int ic_delete = 2131165342;
    public static int ic_edit = 2131165343;
    public static int ic_filter = 2131165344;
    public static int ic_folder = 2131165345;
    public static int ic_grid = 2131165346;
    public static int ic_home = 2131165347;
    public static int ic_launcher_background = 2131165349;
    public static int ic_launcher_foreground = 2131165350;
    public static int ic_mic = 2131165354;
    public static int ic_more = 2131165355;
    public static int ic_notes = 2131165360;
    public static int ic_person = 2131165361;
    public static int ic_pinned = 2131165362;
    public static int ic_redo = 2131165363;
    public static int ic_search = 2131165364;
    public static int ic_undo = 2131165366;
    public static int ic_view_list = 2131165367;
    public static int search_bg = 2131165441;
  }
  
  public static final class id {
    private id() {
    }

    public static int FirstFragment = 2131230725;
    public static int FoldersFragment = 2131230726;
    public static int NoteEditorFragment = 2131230729;
    public static int PinnedFragment = 2131230730;
    public static int SecondFragment = 2131230736;
    public static int action_FirstFragment_to_NoteEditorFragment = 2131230776;
    public static int action_FirstFragment_to_SecondFragment = 2131230777;
    public static int action_FoldersFragment_to_SecondFragment = 2131230778;
    public static int action_SecondFragment_to_FirstFragment = 2131230779;
    public static int action_settings = 2131230796;
    public static int bottom_navigation = 2131230825;
    public static int btn_select_color = 2131230830;
    public static int button_about_app = 2131230832;
    public static int button_add_folder = 2131230833;
    public static int button_back = 2131230834;
    public static int button_back_all_notes = 2131230835;
    public static int button_backup_restore = 2131230836;
    public static int button_bold = 2131230837;
    public static int button_bullet_list = 2131230838;
    public static int button_checklist = 2131230839;
    public static int button_clear_format = 2131230840;
    public static int button_filter = 2131230841;
    public static int button_first = 2131230842;
    public static int button_headings = 2131230843;
    public static int button_highlight = 2131230844;
    public static int button_horizontal_line = 2131230845;
    public static int button_italic = 2131230846;
    public static int button_more = 2131230847;
    public static int button_move_left = 2131230848;
    public static int button_move_right = 2131230849;
    public static int button_note_menu_grid = 2131230850;
    public static int button_note_menu_list = 2131230851;
    public static int button_notes_settings = 2131230852;
    public static int button_number_list = 2131230853;
    public static int button_photo_note = 2131230854;
    public static int button_rate_app = 2131230855;
    public static int button_redo = 2131230856;
    public static int button_reset_settings = 2131230857;
    public static int button_save = 2131230858;
    public static int button_see_all_actions = 2131230859;
    public static int button_strike = 2131230860;
    public static int button_text_case = 2131230861;
    public static int button_text_color = 2131230862;
    public static int button_theme = 2131230863;
    public static int button_underline = 2131230864;
    public static int button_undo = 2131230865;
    public static int button_user_profile = 2131230866;
    public static int button_view_type = 2131230867;
    public static int button_voice_note = 2131230868;
    public static int color_1 = 2131230891;
    public static int color_2 = 2131230892;
    public static int color_3 = 2131230893;
    public static int color_4 = 2131230894;
    public static int color_5 = 2131230895;
    public static int color_6 = 2131230896;
    public static int color_7 = 2131230897;
    public static int color_8 = 2131230898;
    public static int content_frame = 2131230905;
    public static int editTextSearch = 2131230950;
    public static int edit_text_content = 2131230952;
    public static int edit_text_folder_name = 2131230953;
    public static int edit_text_title = 2131230955;
    public static int fab = 2131230965;
    public static int filter_dot = 2131230971;
    public static int formatting_toolbar = 2131230981;
    public static int header_title = 2131230993;
    public static int image_camera_icon = 2131231006;
    public static int image_pin_grid = 2131231007;
    public static int image_pin_list = 2131231008;
    public static int image_profile = 2131231009;
    public static int image_reminder_grid = 2131231010;
    public static int image_reminder_list = 2131231011;
    public static int layoutHeader = 2131231024;
    public static int layoutRecentNotesHeader = 2131231025;
    public static int layout_grid_icons = 2131231026;
    public static int layout_grid_view = 2131231027;
    public static int layout_list_view = 2131231028;
    public static int layout_new_folder = 2131231029;
    public static int layout_profile_section = 2131231030;
    public static int layout_undo_redo = 2131231031;
    public static int main = 2131231043;
    public static int nav_graph = 2131231104;
    public static int nav_host_fragment_content_main = 2131231106;
    public static int nestedScrollView = 2131231114;
    public static int quickActionsContainer = 2131231163;
    public static int recycler_view_all_notes = 2131231167;
    public static int recycler_view_folders = 2131231168;
    public static int recycler_view_notes = 2131231169;
    public static int recycler_view_pinned_notes = 2131231170;
    public static int seek_b = 2131231200;
    public static int seek_g = 2131231201;
    public static int seek_r = 2131231202;
    public static int spinner_folder = 2131231225;
    public static int text_all_notes_title = 2131231270;
    public static int text_color_name = 2131231271;
    public static int text_created_date = 2131231272;
    public static int text_editor_title = 2131231273;
    public static int text_folder_name = 2131231274;
    public static int text_folder_name_grid = 2131231275;
    public static int text_folder_name_list = 2131231276;
    public static int text_folders_title = 2131231277;
    public static int text_hex_code = 2131231278;
    public static int text_note_content_grid = 2131231282;
    public static int text_note_content_list = 2131231283;
    public static int text_note_count = 2131231284;
    public static int text_note_timestamp_grid = 2131231285;
    public static int text_note_timestamp_list = 2131231286;
    public static int text_note_title_grid = 2131231287;
    public static int text_note_title_list = 2131231288;
    public static int text_see_all_notes = 2131231289;
    public static int text_total_notes_count = 2131231290;
    public static int text_user_bio = 2131231291;
    public static int text_user_name = 2131231292;
    public static int text_word_char_count = 2131231293;
    public static int view_color_preview = 2131231322;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_main = 2131427356;
    public static int content_main = 2131427357;
    public static int fragment_first = 2131427374;
    public static int fragment_folders = 2131427375;
    public static int fragment_note_editor = 2131427376;
    public static int fragment_pinned = 2131427377;
    public static int fragment_second = 2131427378;
    public static int item_color_picker = 2131427381;
    public static int item_folder = 2131427382;
    public static int item_note_card = 2131427383;
    public static int layout_custom_color_picker = 2131427384;
    public static int layout_profile_bottom_sheet = 2131427385;
  }

  public static final class menu {
    private menu() {
    }

    public static int bottom_nav_menu = 2131558400;
    public static int menu_main = 2131558401;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
  }
  
  public static final class string {
    private string() {
    }

    public static int action_settings = 2131820571;
    public static int app_name = 2131820573;
    public static int first_fragment_label = 2131820598;
    public static int lorem_ipsum = 2131820602;
    public static int next = 2131820705;
    public static int previous = 2131820711;
    public static int second_fragment_label = 2131820716;
  }
  
  public static final class navigation {
    private navigation() {
    }

    public static int nav_graph = 2131689472;
  }

  public static final class style {
    private style() {
    }

    public static int Base_Theme_KeepNotes = 2131886169;
    public static int CircleImage = 2131886371;
    public static int ProfileIconStyle = 2131886406;
    public static int ProfileOptionStyle = 2131886407;
    public static int ProfileTextStyle = 2131886408;
    public static int Theme_KeepNotes = 2131886636;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2132017152;
    public static int data_extraction_rules = 2132017153;
  }
}
