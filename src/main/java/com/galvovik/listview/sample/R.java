package com.galvovik.listview.sample;

public final class R {
public static final class attr {
public static final int swipeActionLeft = 2130772037;
public static final int swipeActionRight = 2130772038;
public static final int swipeAnimationTime = 2130772030;
public static final int swipeBackView = 2130772035;
public static final int swipeCloseAllItemsWhenMoveList = 2130772033;
public static final int swipeDrawableChecked = 2130772039;
public static final int swipeDrawableUnchecked = 2130772040;
public static final int swipeFrontView = 2130772034;
public static final int swipeMode = 2130772036;
public static final int swipeOffsetLeft = 2130772031;
public static final int swipeOffsetRight = 2130772032;
public static final int swipeOpenOnLongPress = 2130772029;
}

public static final class dimen {
public static final int activity_horizontal_margin = 2131427361;
public static final int activity_vertical_margin = 2131427362;
public static final int file_logo_height = 2131427370;
public static final int file_logo_width = 2131427369;
public static final int loading_view_margin_layout = 2131427358;
public static final int loading_view_margin_right = 2131427359;
public static final int loading_view_progress_size = 2131427357;
public static final int media_thumb_height = 2131427366;
public static final int media_thumb_width = 2131427365;
public static final int profile_pic_height = 2131427364;
public static final int profile_pic_width = 2131427363;
public static final int project_logo_height = 2131427368;
public static final int project_logo_width = 2131427367;
public static final int size_email = 2131427376;
public static final int size_msg_date = 2131427375;
public static final int size_msg_details = 2131427374;
public static final int size_msg_title = 2131427373;
public static final int size_project_titles = 2131427372;
public static final int size_welcome_test = 2131427371;
public static final int value_for = 2131427360;
}

public static final class drawable {
public static final int about = 2130837504;
public static final int addnewuserbg = 2130837505;
public static final int background_back = 2130837509;
public static final int background_front = 2130837510;
public static final int bg_btn_blue = 2130837512;
public static final int bg_btn_dark_gray = 2130837513;
public static final int bg_login = 2130837515;
public static final int bg_profile_pic_new = 2130837516;
public static final int bg_progress = 2130837517;
public static final int bg_submit = 2130837519;
public static final int bg_upload_file = 2130837520;
public static final int btn_add = 2130837522;
public static final int btn_change_pw = 2130837529;
public static final int btn_list_project = 2130837535;
public static final int btn_list_user = 2130837536;
public static final int btn_logout = 2130837537;
public static final int btn_select_all_chked = 2130837540;
public static final int btn_select_all_unchked = 2130837541;
public static final int btn_settings = 2130837542;
public static final int btn_switch_off = 2130837543;
public static final int btn_switch_on = 2130837544;
public static final int btn_upload_file = 2130837545;
public static final int btnmenu = 2130837547;
public static final int btnmenuselected = 2130837548;
public static final int button_round_blue = 2130837549;
public static final int checkbox_active_deactive = 2130837561;
public static final int checkbox_custom = 2130837562;
public static final int choice_selected = 2130837563;
public static final int choice_unselected = 2130837564;
public static final int close_icon = 2130837565;
public static final int confidentiality = 2130837639;
public static final int contactus = 2130837640;
public static final int disclosure_indicator = 2130837645;
public static final int discussions = 2130837646;
public static final int edittext_bg = 2130837647;
public static final int files = 2130837648;
public static final int gold_frame = 2130837649;
public static final int graybg = 2130837650;
public static final int help = 2130837651;
public static final int ic_action_start = 2130837652;
public static final int ic_chooser = 2130837654;
public static final int ic_launcher = 2130837657;
public static final int icn_change_recipient = 2130837663;
public static final int icn_delete = 2130837668;
public static final int icn_discussion = 2130837669;
public static final int icn_discussion_blue = 2130837670;
public static final int icn_file = 2130837674;
public static final int icn_file_blue = 2130837675;
public static final int icn_people = 2130837697;
public static final int icn_people_blue = 2130837698;
public static final int icn_submit = 2130837715;
public static final int icn_upload = 2130837718;
public static final int img_checked = 2130837720;
public static final int img_kaalo = 2130837721;
public static final int img_pen = 2130837722;
public static final int img_person = 2130837723;
public static final int img_search = 2130837724;
public static final int img_search_et = 2130837725;
public static final int img_upload = 2130837726;
public static final int invitepeopleicon = 2130837727;
public static final int kaaloexperiencedesignlogo = 2130837731;
public static final int loading_1 = 2130837733;
public static final int loading_2 = 2130837734;
public static final int loading_5_big = 2130837735;
public static final int loading_bar = 2130837736;
public static final int menuviewbg = 2130837737;
public static final int messageicon = 2130837738;
public static final int not_available_icon = 2130837741;
public static final int people = 2130837742;
public static final int projects = 2130837746;
public static final int round_circle = 2130837747;
public static final int rounded_bg = 2130837748;
public static final int searchicon = 2130837753;
public static final int selectrecipients = 2130837754;
public static final int settings = 2130837755;
public static final int splash_screen = 2130837760;
public static final int submitbutton = 2130837762;
public static final int submitbuttonarrow = 2130837763;
public static final int textboxborder = 2130837766;
public static final int uploadfiles = 2130837768;
public static final int uploadfiles_post = 2130837769;
public static final int windows_media_player = 2130837772;
}

public static final class id {
public static final int back = 2131230845;
public static final int both = 2131230763;
public static final int choice = 2131230764;
public static final int dismiss = 2131230765;
public static final int example_image = 2131230914;
public static final int example_itemname = 2131230915;
public static final int front = 2131230846;
public static final int left = 2131230761;
public static final int none = 2131230723;
public static final int paging_grid_view = 2131230825;
public static final int paging_list_view = 2131230844;
public static final int reveal = 2131230766;
public static final int right = 2131230762;
public static final int swipe_button1 = 2131230911;
public static final int swipe_button2 = 2131230912;
public static final int swipe_button3 = 2131230913;
public static final int video_item_image = 2131230917;
public static final int video_item_label = 2131230918;
}

public static final class layout {
public static final int activity_grid_main = 2130903055;
public static final int activity_main = 2130903064;
public static final int custom_row = 2130903096;
public static final int loading_view = 2130903098;
}

public static final class string {
public static final int app_name = 2131165257;
public static final int loading_countries = 2131165259;
public static final int start_demo = 2131165258;
}

public static final class style {
public static final int AppBaseTheme = 2131099656;
public static final int AppTheme = 2131099657;
public static final int MyListBackContent = 2131099658;
public static final int MyListButtonAction = 2131099660;
public static final int MyListFrontContent = 2131099659;
public static final int MyListImage = 2131099661;
public static final int MyListTitle = 2131099662;
}

public static final class styleable {
public static final int SwipeListView_swipeActionLeft = 8;
public static final int SwipeListView_swipeActionRight = 9;
public static final int SwipeListView_swipeAnimationTime = 1;
public static final int SwipeListView_swipeBackView = 6;
public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
public static final int SwipeListView_swipeDrawableChecked = 10;
public static final int SwipeListView_swipeDrawableUnchecked = 11;
public static final int SwipeListView_swipeFrontView = 5;
public static final int SwipeListView_swipeMode = 7;
public static final int SwipeListView_swipeOffsetLeft = 2;
public static final int SwipeListView_swipeOffsetRight = 3;
public static final int SwipeListView_swipeOpenOnLongPress = 0;
public static final int[] SwipeListView = new int[]{2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040};
}
}
