package com.galdevik.sign;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
    }
    public static final class array {
        public static final int confirmationEntries=0x7f060000;
        public static final int confirmationValues=0x7f060001;
        public static final int gestureThresholdEntries=0x7f060002;
        public static final int gestureThresholdValues=0x7f060003;
        public static final int dialModeEntries=0x7f060004;
        public static final int dialModeValues=0x7f060005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int gesture_color=0x7f070000;
        public static final int gesture_color_uncertain=0x7f070001;
        public static final int text_view_header_font_color=0x7f070002;
        public static final int text_view_header_background=0x7f070003;
        public static final int text_view_standard_font_color=0x7f070004;
        public static final int background_transparent=0x7f070005;
        public static final int text_transparent=0x7f070006;
    }
    public static final class dimen {

      
        public static final int gesture_thumbnail_size=0x7f080001;
        public static final int gesture_thumbnail_inset=0x7f080000;
        

        public static final int text_view_standard_size=0x7f080002;
        public static final int text_view_standard_padding=0x7f080003;
        public static final int text_view_settings_size=0x7f080004;
        
        public static final int text_medium=0x7f080005;
        public static final int text_large=0x7f080006;
        public static final int text_extra_large=0x7f080007;
        public static final int text_small=0x7f080008;
        public static final int text_medium_large=0x7f080009;
        public static final int text_line_spacing=0x7f08000a;
    }
    public static final class drawable {
        public static final int blue_button=0x7f020001;
        public static final int blue_button_on=0x7f020002;
        public static final int button_back=0x7f020003;
        public static final int button_back_pressed=0x7f020004;
        public static final int button_back_selector=0x7f020005;
        public static final int button_divider=0x7f020006;
        public static final int button_managecontacts=0x7f020007;
        public static final int button_managecontacts_pressed=0x7f020008;
        public static final int button_managecontacts_selector=0x7f020009;
        public static final int button_settings=0x7f02000a;
        public static final int button_settings_pressed=0x7f02000b;
        public static final int button_settings_selector=0x7f02000c;
        public static final int buttongradientbackground=0x7f02000d;
        public static final int call_btn=0x7f02000e;
        public static final int call_btn_on=0x7f020010;
        public static final int expander_ic_maximized=0x7f020011;
        public static final int expander_ic_minimized=0x7f020012;
        public static final int header=0x7f020013;
        public static final int header_flip=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int icon=0x7f020017;
        public static final int list_divider_gradient=0x7f020018;
        public static final int list_selector_background_pressed=0x7f020019;
        public static final int listitem_bg_selector=0x7f02001a;
        public static final int popup_dialog_bg=0x7f02001b;
        public static final int redgradientbackground=0x7f02001c;
        public static final int separator=0x7f02001d;
        public static final int text_btn=0x7f02001e;
        public static final int text_btn_on=0x7f020020;
        public static final int call_btn_bg_selector=0x7f02000f;
        public static final int blue_btn_bg_selector=0x7f020000;
        public static final int text_btn_bg_selector=0x7f02001f;
        public static final int ic_launcher_lite=0x7f020016;
        public static final int widget_finger_glow_lite=0x7f020024;
        public static final int widget_press_states=0x7f020025;
        public static final int widget_finger_glow=0x7f020021;
        public static final int widget_finger_glow_amber_lite=0x7f020023;
        public static final int widget_finger_glow_amber=0x7f020022;
    }
    public static final class id {
        public static final int about_back_button=0x7f0b0000;
        public static final int assign_back_button=0x7f0b0001;
        public static final int assign_gesture_overlay=0x7f0b0002;
        public static final int assign_gestures_textview=0x7f0b0003;
        public static final int gesture_imageview=0x7f0b0004;
        public static final int assign_gestures_textviewlower=0x7f0b0005;
        public static final int gesture_delete_button=0x7f0b0006;
        public static final int gesture_save_button=0x7f0b0007;
        public static final int ivImage=0x7f0b0008;
        public static final int txtText=0x7f0b0009;
        public static final int llRoot=0x7f0b000a;
        public static final int txtName=0x7f0b000b;
        public static final int contacts_header=0x7f0b000c;
        public static final int contacts_main_back_button=0x7f0b000d;
        public static final int rlContainer=0x7f0b000e;
        public static final int btnAllContacts=0x7f0b000f;
        public static final int btnAssignedContacts=0x7f0b0010;
        public static final int main_layout=0x7f0b0011;
        public static final int main_back_button=0x7f0b0012;
        public static final int button_settings=0x7f0b0013;
        public static final int button_manage_contacts=0x7f0b0014;
        public static final int gestures=0x7f0b0015;
        public static final int image_notification=0x7f0b0016;
        public static final int button_call=0x7f0b0017;
        public static final int button_text=0x7f0b0018;
        public static final int dialer_choice_layout_buttons=0x7f0b0019;
        public static final int dialer_choice_textview=0x7f0b001a;
        public static final int dialer_choice_button_call_accept1=0x7f0b001b;
        public static final int dialer_choice_button_call_accept2=0x7f0b001c;
        public static final int dialer_choice_button_cancel=0x7f0b001d;
        public static final int dialer_confirmation_layout_buttons=0x7f0b001e;
        public static final int dialer_confirmation_textview_name=0x7f0b001f;
        public static final int dialer_confirmation_textview_counter=0x7f0b0020;
        public static final int dialer_confirmation_button_call_accept=0x7f0b0021;
        public static final int dialer_confirmation_button_cancel=0x7f0b0022;
        public static final int getting_started_layout=0x7f0b0023;
        public static final int getting_started_text=0x7f0b0024;
        public static final int getting_started_text2=0x7f0b0025;
        public static final int getting_started_button_close=0x7f0b0026;
        public static final int getting_started_button_later=0x7f0b0027;
        public static final int help_back_button=0x7f0b0028;
        public static final int help_demo_link=0x7f0b0029;
        public static final int help_contact=0x7f0b002a;
        public static final int settings_text_view_intro=0x7f0b002b;
        public static final int toptext=0x7f0b002d;
        public static final int bottomtext1=0x7f0b002e;
        public static final int bottomtext2=0x7f0b002f;
        public static final int gesture_thumbnail=0x7f0b002c;
        public static final int settings_back_button=0x7f0b0030;
        public static final int gestureButton=0x7f0b0031;
    }
    public static final class layout {
        public static final int about_activity=0x7f030000;
        public static final int assign_gesture_activity=0x7f030001;
        public static final int contact_child_view_list_adapter=0x7f030002;
        public static final int contact_group_view_listadapter=0x7f030003;
        public static final int contact_main_activity=0x7f030004;
        public static final int dialer_activity=0x7f030005;
        public static final int dialer_choice_activity=0x7f030006;
        public static final int dialer_confirmation_activity=0x7f030007;
        public static final int getting_started_activity=0x7f030008;
        public static final int help_activity=0x7f030009;
        public static final int list_row=0x7f03000a;
        public static final int settings_activity=0x7f03000b;
        public static final int sign_appwidget=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int help_intro=0x7f090001;
        public static final int help_contact=0x7f090002;
        public static final int help_setting_up=0x7f090003;
        public static final int help_using_sign=0x7f090004;
        public static final int help_managing_gestures=0x7f090005;
        public static final int help_exiting_sign=0x7f090006;
        public static final int help_about_simply_applied=0x7f090007;
        public static final int help_demo_link=0x7f090008;
        public static final int getting_started_whatsnew=0x7f090009;
        public static final int getting_started_title=0x7f09000a;
        public static final int getting_started_intro=0x7f09000b;
    }
    public static final class style {
        public static final int helpTextBody=0x7f0a0000;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int sign_appwidget_info=0x7f050001;
    }
}
