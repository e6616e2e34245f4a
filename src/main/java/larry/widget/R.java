package larry.widget;

public final class R {

	public static final class anim {

		public static final int bottom_in = 0x7f040000;

		public static final int bottom_out = 0x7f040001;

		public static final int cycle_7 = 0x7f040002;

		public static final int decelerate_quint = 0x7f040003;

		public static final int elv_popup_hide = 0x7f040004;

		public static final int elv_popup_show = 0x7f040005;

		public static final int fade_in = 0x7f040007;

		public static final int left_exit = 0x7f040013;

		public static final int right_exit = 0x7f04001c;

		public static final int top_in = 0x7f040024;

		public static final int top_out = 0x7f040025;

		public static final int translucent_zoom_exit = 0x7f040026;

		public static final int translucent_zoom_in = 0x7f040027;

		public static final int translucent_zoom_out = 0x7f040028;

		public static final int vzoom_in = 0x7f04002b;

		public static final int vzoom_out = 0x7f04002c;

		public static final int zoom_enter = 0x7f04002d;

		public static final int zoom_exit = 0x7f04002e;

	}

	public static final class array {

		public static final int gplus_colors = 0x7f06000a;

		public static final int jazzy_effects = 0x7f06000d;

	}

	public static final class attr {

		public static final int backBitmap = 0x7f010040;

		public static final int behindOffset = 0x7f010044;

		public static final int behindScrollScale = 0x7f010046;

		public static final int behindWidth = 0x7f010045;

		public static final int cb_color = 0x7f010004;

		public static final int cb_pressed_ring_width = 0x7f010005;

		public static final int cellH = 0x7f01001d;

		public static final int cellW = 0x7f01001c;

		public static final int centerBitmap = 0x7f01003e;

		public static final int centered = 0x7f010000;

		public static final int clipPadding = 0x7f01007b;

		public static final int colorArc = 0x7f01000c;

		public static final int colorChange = 0x7f01001a;

		public static final int colorCircle = 0x7f01000b;

		public static final int colorText = 0x7f01001b;

		public static final int colorYang = 0x7f01007a;

		public static final int colorYin = 0x7f010079;

		public static final int column_count = 0x7f010065;

		public static final int column_count_landscape = 0x7f010067;

		public static final int column_count_portrait = 0x7f010066;

		public static final int dragView = 0x7f010054;

		public static final int fadeColor = 0x7f010052;

		public static final int fadeDegree = 0x7f01004c;

		public static final int fadeDelay = 0x7f010087;

		public static final int fadeEnabled = 0x7f01004b;

		public static final int fadeLength = 0x7f010088;

		public static final int fades = 0x7f010086;

		public static final int fillColor = 0x7f010006;

		public static final int flingVelocity = 0x7f010053;

		public static final int foldNumber = 0x7f010019;

		public static final int footerColor = 0x7f01007c;

		public static final int footerIndicatorHeight = 0x7f01007f;

		public static final int footerIndicatorStyle = 0x7f01007e;

		public static final int footerIndicatorUnderlinePadding = 0x7f010080;

		public static final int footerLineHeight = 0x7f01007d;

		public static final int footerPadding = 0x7f010081;

		public static final int frontBitmap = 0x7f01003f;

		public static final int gapWidth = 0x7f010024;

		public static final int grid_paddingBottom = 0x7f01006c;

		public static final int grid_paddingLeft = 0x7f010069;

		public static final int grid_paddingRight = 0x7f01006a;

		public static final int grid_paddingTop = 0x7f01006b;

		public static final int index = 0x7f01001e;

		public static final int item_margin = 0x7f010068;

		public static final int linePosition = 0x7f010082;

		public static final int lineWidth = 0x7f010023;

		public static final int mode = 0x7f010041;

		public static final int name = 0x7f01001f;

		public static final int outlineColor = 0x7f010022;

		public static final int outlineEnabled = 0x7f010021;

		public static final int overlay = 0x7f010055;

		public static final int pageColor = 0x7f010007;

		public static final int panelHeight = 0x7f01004f;

		public static final int paralaxOffset = 0x7f010051;

		public static final int pstsDividerColor = 0x7f010027;

		public static final int pstsDividerPadding = 0x7f01002a;

		public static final int pstsIndicatorColor = 0x7f010025;

		public static final int pstsIndicatorHeight = 0x7f010028;

		public static final int pstsScrollOffset = 0x7f01002c;

		public static final int pstsShouldExpand = 0x7f01002e;

		public static final int pstsTabBackground = 0x7f01002d;

		public static final int pstsTabPaddingLeftRight = 0x7f01002b;

		public static final int pstsTextAllCaps = 0x7f01002f;

		public static final int pstsUnderlineColor = 0x7f010026;

		public static final int pstsUnderlineHeight = 0x7f010029;

		public static final int ptrHeaderBackground = 0x7f010032;

		public static final int ptrHeaderHeight = 0x7f010033;

		public static final int ptrHeaderStyle = 0x7f010001;

		public static final int ptrHeaderTitleTextAppearance = 0x7f010034;

		public static final int ptrProgressBarColor = 0x7f010035;

		public static final int ptrProgressBarHeight = 0x7f010037;

		public static final int ptrProgressBarStyle = 0x7f010036;

		public static final int ptrPullText = 0x7f010038;

		public static final int ptrRefreshingText = 0x7f010039;

		public static final int ptrReleaseText = 0x7f01003a;

		public static final int ptrSmoothProgressBarStyle = 0x7f01003b;

		public static final int ptrViewDelegateClass = 0x7f01003c;

		public static final int radius = 0x7f010008;

		public static final int roundBitmap = 0x7f01003d;

		public static final int selectedBold = 0x7f010083;

		public static final int selectedColor = 0x7f010002;

		public static final int selectorDrawable = 0x7f01004e;

		public static final int selectorEnabled = 0x7f01004d;

		public static final int shadowDrawable = 0x7f010049;

		public static final int shadowHeight = 0x7f010050;

		public static final int shadowWidth = 0x7f01004a;

		public static final int snap = 0x7f010009;

		public static final int spbStyle = 0x7f010056;

		public static final int spb_background = 0x7f010063;

		public static final int spb_color = 0x7f010057;

		public static final int spb_colors = 0x7f010061;

		public static final int spb_generate_background_with_colors = 0x7f010064;

		public static final int spb_interpolator = 0x7f01005e;

		public static final int spb_mirror_mode = 0x7f010060;

		public static final int spb_progressiveStart_activated = 0x7f010062;

		public static final int spb_progressiveStart_speed = 0x7f01005c;

		public static final int spb_progressiveStop_speed = 0x7f01005d;

		public static final int spb_reversed = 0x7f01005f;

		public static final int spb_sections_count = 0x7f01005a;

		public static final int spb_speed = 0x7f01005b;

		public static final int spb_stroke_separator_length = 0x7f010059;

		public static final int spb_stroke_width = 0x7f010058;

		public static final int strokeColor = 0x7f01000a;

		public static final int strokeWidth = 0x7f01000d;

		public static final int style = 0x7f010020;

		public static final int swipeActionLeft = 0x7f010075;

		public static final int swipeActionRight = 0x7f010076;

		public static final int swipeAnimationTime = 0x7f01006e;

		public static final int swipeBackView = 0x7f010073;

		public static final int swipeCloseAllItemsWhenMoveList = 0x7f010071;

		public static final int swipeDrawableChecked = 0x7f010077;

		public static final int swipeDrawableUnchecked = 0x7f010078;

		public static final int swipeFrontView = 0x7f010072;

		public static final int swipeMode = 0x7f010074;

		public static final int swipeOffsetLeft = 0x7f01006f;

		public static final int swipeOffsetRight = 0x7f010070;

		public static final int swipeOpenOnLongPress = 0x7f01006d;

		public static final int tabTextColor = 0x7f010031;

		public static final int tabTextSize = 0x7f010030;

		public static final int titlePadding = 0x7f010084;

		public static final int topPadding = 0x7f010085;

		public static final int touchModeAbove = 0x7f010047;

		public static final int touchModeBehind = 0x7f010048;

		public static final int unselectedColor = 0x7f010003;

		public static final int viewAbove = 0x7f010042;

		public static final int viewBehind = 0x7f010043;

		public static final int vpiCirclePageIndicatorStyle = 0x7f010089;

		public static final int vpiIconPageIndicatorStyle = 0x7f01008a;

		public static final int vpiLinePageIndicatorStyle = 0x7f01008b;

		public static final int vpiTabPageIndicatorStyle = 0x7f01008d;

		public static final int vpiTitlePageIndicatorStyle = 0x7f01008c;

		public static final int vpiUnderlinePageIndicatorStyle = 0x7f01008e;

	}

	public static final class bool {

		public static final int default_circle_indicator_centered = 0x7f070000;

		public static final int default_circle_indicator_snap = 0x7f070001;

		public static final int default_line_indicator_centered = 0x7f070002;

		public static final int default_title_indicator_selected_bold = 0x7f070003;

		public static final int default_underline_indicator_fades = 0x7f070004;

		public static final int spb_default_mirror_mode = 0x7f070005;

		public static final int spb_default_progressiveStart_activated = 0x7f070006;

		public static final int spb_default_reversed = 0x7f070007;

	}

	public static final class color {

		public static final int background_tab_pressed = 0x7f080004;

		public static final int default_circle_indicator_fill_color = 0x7f080023;

		public static final int default_circle_indicator_page_color = 0x7f080024;

		public static final int default_circle_indicator_stroke_color = 0x7f080025;

		public static final int default_line_indicator_selected_color = 0x7f080026;

		public static final int default_line_indicator_unselected_color = 0x7f080027;

		public static final int default_progress_bar_color = 0x7f080028;

		public static final int default_title_indicator_footer_color = 0x7f080029;

		public static final int default_title_indicator_selected_color = 0x7f08002a;

		public static final int default_title_indicator_text_color = 0x7f08002b;

		public static final int default_underline_indicator_selected_color = 0x7f08002c;

		public static final int elv_btn_focused = 0x7f080034;

		public static final int elv_btn_normal = 0x7f080035;

		public static final int elv_btn_pressed = 0x7f080036;

		public static final int elv_popup_bg_color = 0x7f080037;

		public static final int elv_popup_text_color = 0x7f080038;

		public static final int elv_separator_color = 0x7f080039;

		public static final int spb_default_color = 0x7f08004d;

		public static final int vpi__background_holo_dark = 0x7f080052;

		public static final int vpi__background_holo_light = 0x7f080053;

		public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f080054;

		public static final int vpi__bright_foreground_disabled_holo_light = 0x7f080055;

		public static final int vpi__bright_foreground_holo_dark = 0x7f080056;

		public static final int vpi__bright_foreground_holo_light = 0x7f080057;

		public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f080058;

		public static final int vpi__bright_foreground_inverse_holo_light = 0x7f080059;

		public static final int vpi__dark_theme = 0x7f080061;

		public static final int vpi__light_theme = 0x7f080062;

	}

	public static final class dimen {

		public static final int default_circle_indicator_radius = 0x7f090007;

		public static final int default_circle_indicator_stroke_width = 0x7f090008;

		public static final int default_line_indicator_gap_width = 0x7f090009;

		public static final int default_line_indicator_line_width = 0x7f09000a;

		public static final int default_line_indicator_stroke_width = 0x7f09000b;

		public static final int default_title_indicator_clip_padding = 0x7f09000c;

		public static final int default_title_indicator_footer_indicator_height = 0x7f09000d;

		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f09000e;

		public static final int default_title_indicator_footer_line_height = 0x7f09000f;

		public static final int default_title_indicator_footer_padding = 0x7f090010;

		public static final int default_title_indicator_text_size = 0x7f090011;

		public static final int default_title_indicator_title_padding = 0x7f090012;

		public static final int default_title_indicator_top_padding = 0x7f090013;

		public static final int elv_touch_slop = 0x7f090014;

		public static final int elv_undo_bottom_offset = 0x7f090015;

		public static final int spb_default_stroke_separator_length = 0x7f09002e;

		public static final int spb_default_stroke_width = 0x7f09002f;

	}

	public static final class drawable {

		public static final int above_shadow = 0x7f020000;

		public static final int background_tab = 0x7f02000a;

		public static final int below_shadow = 0x7f02000b;

		public static final int elv_ic_action_undo = 0x7f0200b9;

		public static final int elv_popup_bg = 0x7f0200ba;

		public static final int elv_undo_btn_bg = 0x7f0200bb;

		public static final int elv_undo_btn_bg_focused = 0x7f0200bc;

		public static final int elv_undo_btn_bg_pressed = 0x7f0200bd;

		public static final int test = 0x7f020184;

		public static final int vpi__tab_indicator = 0x7f02018f;

		public static final int vpi__tab_selected_focused_holo = 0x7f020190;

		public static final int vpi__tab_selected_holo = 0x7f020191;

		public static final int vpi__tab_selected_pressed_holo = 0x7f020192;

		public static final int vpi__tab_unselected_focused_holo = 0x7f020193;

		public static final int vpi__tab_unselected_holo = 0x7f020194;

		public static final int vpi__tab_unselected_pressed_holo = 0x7f020195;

	}

	public static final class id {

		public static final int accordion = 0x7f0a0002;

		public static final int actionbar_loading_title = 0x7f0a0023;

		public static final int actionbar_progress = 0x7f0a0024;

		public static final int bottom = 0x7f0a001f;

		public static final int both = 0x7f0a0019;

		public static final int choice = 0x7f0a001a;

		public static final int circle_center = 0x7f0a0069;

		public static final int cubein = 0x7f0a0003;

		public static final int cubeout = 0x7f0a0004;

		public static final int dismiss = 0x7f0a001b;

		public static final int fliphorizontal = 0x7f0a0005;

		public static final int flipvertical = 0x7f0a0006;

		public static final int fullscreen = 0x7f0a0012;

		public static final int inside = 0x7f0a000e;

		public static final int left = 0x7f0a0010;

		public static final int margin = 0x7f0a0013;

		public static final int none = 0x7f0a0014;

		public static final int outside = 0x7f0a000f;

		public static final int progressBar1 = 0x7f0a0082;

		public static final int ptr_content = 0x7f0a006b;

		public static final int ptr_progress = 0x7f0a006d;

		public static final int ptr_text = 0x7f0a006c;

		public static final int reveal = 0x7f0a001c;

		public static final int right = 0x7f0a0011;

		public static final int rotatedown = 0x7f0a0007;

		public static final int rotateup = 0x7f0a0008;

		public static final int selected_view = 0x7f0a0001;

		public static final int spb_interpolator_accelerate = 0x7f0a0015;

		public static final int spb_interpolator_acceleratedecelerate = 0x7f0a0016;

		public static final int spb_interpolator_decelerate = 0x7f0a0017;

		public static final int spb_interpolator_linear = 0x7f0a0018;

		public static final int stack = 0x7f0a0009;

		public static final int standard = 0x7f0a000a;

		public static final int swipe_loading_bar = 0x7f0a006a;

		public static final int tablet = 0x7f0a000b;

		public static final int text = 0x7f0a0089;

		public static final int top = 0x7f0a0020;

		public static final int triangle = 0x7f0a001d;

		public static final int underline = 0x7f0a001e;

		public static final int undo = 0x7f0a008a;

		public static final int zoomin = 0x7f0a000c;

		public static final int zoomout = 0x7f0a000d;

	}

	public static final class integer {

		public static final int default_circle_indicator_orientation = 0x7f0b0000;

		public static final int default_title_indicator_footer_indicator_style = 0x7f0b0001;

		public static final int default_title_indicator_line_position = 0x7f0b0002;

		public static final int default_underline_indicator_fade_delay = 0x7f0b0003;

		public static final int default_underline_indicator_fade_length = 0x7f0b0004;

		public static final int spb_default_interpolator = 0x7f0b0006;

		public static final int spb_default_sections_count = 0x7f0b0007;

	}

	public static final class layout {

		public static final int circle_button = 0x7f030014;

		public static final int default_header = 0x7f03001b;

		public static final int default_header_swipe = 0x7f03001c;

		public static final int elv_undo_popup = 0x7f030025;

		public static final int main = 0x7f03005f;

	}

	public static final class string {

		public static final int elv_item_deleted = 0x7f0c004b;

		public static final int elv_n_items_deleted = 0x7f0c004c;

		public static final int elv_undo = 0x7f0c004d;

		public static final int elv_undo_all = 0x7f0c004e;

		public static final int pull_to_refresh_pull_label = 0x7f0c0142;

		public static final int pull_to_refresh_refreshing_label = 0x7f0c0143;

		public static final int pull_to_refresh_release_label = 0x7f0c0144;

		public static final int spb_default_speed = 0x7f0c0167;

	}

	public static final class style {

		public static final int elv_fade_animation = 0x7f0d007c;

		public static final int SmoothProgressBar = 0x7f0d004e;

		public static final int TextAppearance_TabPageIndicator = 0x7f0d006d;

		public static final int Widget = 0x7f0d0071;

		public static final int Widget_IconPageIndicator = 0x7f0d0072;

		public static final int Widget_TabPageIndicator = 0x7f0d0073;

	}

	public static final class styleable {
		
		public static final int ArrowLineView[] = {
			0x01010159, 0x010101a5
		};
		
		public static final int ArrowLineView_android_width = 0;
		
		public static final int ArrowLineView_android_color = 1;
		
		public static final int CircleButton[] = {
			0x7f010004, 0x7f010005
		};

		public static final int CircleButton_cb_color = 0;

		public static final int CircleButton_cb_pressed_ring_width = 1;

		public static final int CirclePageIndicator[] = { 0x010100c4,
				0x010100d4, 0x7f010000, 0x7f010006, 0x7f010007, 0x7f010008,
				0x7f010009, 0x7f01000a, 0x7f01000d };

		public static final int CirclePageIndicator_android_background = 1;

		public static final int CirclePageIndicator_android_orientation = 0;

		public static final int CirclePageIndicator_centered = 2;

		public static final int CirclePageIndicator_fillColor = 3;

		public static final int CirclePageIndicator_pageColor = 4;

		public static final int CirclePageIndicator_radius = 5;

		public static final int CirclePageIndicator_snap = 6;

		public static final int CirclePageIndicator_strokeColor = 7;

		public static final int CirclePageIndicator_strokeWidth = 8;

		public static final int CircleView[] = { 0x01010095, 0x01010098,
				0x0101014f, 0x7f01000b, 0x7f01000c, 0x7f01000d };

		public static final int CircleView_android_text = 2;

		public static final int CircleView_android_textColor = 1;

		public static final int CircleView_android_textSize = 0;

		public static final int CircleView_colorArc = 4;

		public static final int CircleView_colorCircle = 3;

		public static final int CircleView_strokeWidth = 5;

		public static final int FoldingMenu[] = { 0x7f010019 };

		public static final int FoldingMenu_foldNumber = 0;

		public static final int GuaView[] = { 0x010101a5, 0x7f01001a,
				0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };

		public static final int GuaView_android_color = 0;

		public static final int GuaView_cellH = 4;

		public static final int GuaView_cellW = 3;

		public static final int GuaView_colorChange = 1;

		public static final int GuaView_colorText = 2;

		public static final int GuaView_index = 5;

		public static final int GuaView_name = 6;
		
		public static final int JazzyViewPager[] = { 0x7f010020, 0x7f010021, 0x7f010022 };

		public static final int JazzyViewPager_style = 0;

		public static final int JazzyViewPager_outlineEnabled = 1;

		public static final int JazzyViewPager_outlineColor = 2;

		public static final int LinePageIndicator[] = { 0x010100d4, 0x7f010000, 0x7f010002, 0x7f010003, 0x7f01000d, 0x7f010023, 0x7f010024 };

		public static final int LinePageIndicator_android_background = 0;

		public static final int LinePageIndicator_centered = 1;

		public static final int LinePageIndicator_selectedColor = 2;

		public static final int LinePageIndicator_unselectedColor = 3;

		public static final int LinePageIndicator_strokeWidth = 4;

		public static final int LinePageIndicator_lineWidth = 5;

		public static final int LinePageIndicator_gapWidth = 6;

		public static final int PagerSlidingTabStrip[] = { 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031 };

		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;

		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;

		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;

		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;

		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;

		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;

		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;

		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;

		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;

		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;

		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;

		public static final int PagerSlidingTabStrip_tabTextSize = 11;

		public static final int PagerSlidingTabStrip_tabTextColor = 12;

		public static final int PullToRefreshHeader[] = { 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b };

		public static final int PullToRefreshHeader_ptrHeaderBackground = 0;

		public static final int PullToRefreshHeader_ptrHeaderHeight = 1;

		public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance = 2;

		public static final int PullToRefreshHeader_ptrProgressBarColor = 3;

		public static final int PullToRefreshHeader_ptrProgressBarStyle = 4;

		public static final int PullToRefreshHeader_ptrProgressBarHeight = 5;

		public static final int PullToRefreshHeader_ptrPullText = 6;

		public static final int PullToRefreshHeader_ptrRefreshingText = 7;

		public static final int PullToRefreshHeader_ptrReleaseText = 8;

		public static final int PullToRefreshHeader_ptrSmoothProgressBarStyle = 9;

		public static final int PullToRefreshView[] = { 0x7f01003c };

		public static final int PullToRefreshView_ptrViewDelegateClass = 0;

		public static final int RoatryView[] = { 0x7f01003d, 0x7f01003e };

		public static final int RoatryView_roundBitmap = 0;

		public static final int RoatryView_centerBitmap = 1;

		public static final int RollingImageView[] = { 0x7f01003f, 0x7f010040 };

		public static final int RollingImageView_backBitmap = 1;

		public static final int RollingImageView_frontBitmap = 0;

		public static final int SlidingMenu[] = { 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e };

		public static final int SlidingMenu_mode = 0;

		public static final int SlidingMenu_viewAbove = 1;

		public static final int SlidingMenu_viewBehind = 2;

		public static final int SlidingMenu_behindOffset = 3;

		public static final int SlidingMenu_behindWidth = 4;

		public static final int SlidingMenu_behindScrollScale = 5;

		public static final int SlidingMenu_touchModeAbove = 6;

		public static final int SlidingMenu_touchModeBehind = 7;

		public static final int SlidingMenu_shadowDrawable = 8;

		public static final int SlidingMenu_shadowWidth = 9;

		public static final int SlidingMenu_fadeEnabled = 10;

		public static final int SlidingMenu_fadeDegree = 11;

		public static final int SlidingMenu_selectorEnabled = 12;

		public static final int SlidingMenu_selectorDrawable = 13;

		public static final int SlidingUpPanelLayout[] = { 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055 };

		public static final int SlidingUpPanelLayout_panelHeight = 0;

		public static final int SlidingUpPanelLayout_shadowHeight = 1;

		public static final int SlidingUpPanelLayout_paralaxOffset = 2;

		public static final int SlidingUpPanelLayout_fadeColor = 3;

		public static final int SlidingUpPanelLayout_flingVelocity = 4;

		public static final int SlidingUpPanelLayout_dragView = 5;

		public static final int SlidingUpPanelLayout_overlay = 6;

		public static final int SmoothProgressBar[] = { 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064 };

		public static final int SmoothProgressBar_spbStyle = 0;

		public static final int SmoothProgressBar_spb_color = 1;

		public static final int SmoothProgressBar_spb_stroke_width = 2;

		public static final int SmoothProgressBar_spb_stroke_separator_length = 3;

		public static final int SmoothProgressBar_spb_sections_count = 4;

		public static final int SmoothProgressBar_spb_speed = 5;

		public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;

		public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;

		public static final int SmoothProgressBar_spb_interpolator = 8;

		public static final int SmoothProgressBar_spb_reversed = 9;

		public static final int SmoothProgressBar_spb_mirror_mode = 10;

		public static final int SmoothProgressBar_spb_colors = 11;

		public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;

		public static final int SmoothProgressBar_spb_background = 13;

		public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;

		public static final int StaggeredGridView[] = { 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c };

		public static final int StaggeredGridView_column_count = 0;

		public static final int StaggeredGridView_column_count_portrait = 1;

		public static final int StaggeredGridView_column_count_landscape = 2;

		public static final int StaggeredGridView_item_margin = 3;

		public static final int StaggeredGridView_grid_paddingLeft = 4;

		public static final int StaggeredGridView_grid_paddingRight = 5;

		public static final int StaggeredGridView_grid_paddingTop = 6;

		public static final int StaggeredGridView_grid_paddingBottom = 7;

		public static final int SwipeListView[] = { 0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078 };

		public static final int SwipeListView_swipeOpenOnLongPress = 0;

		public static final int SwipeListView_swipeAnimationTime = 1;

		public static final int SwipeListView_swipeOffsetLeft = 2;

		public static final int SwipeListView_swipeOffsetRight = 3;

		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;

		public static final int SwipeListView_swipeFrontView = 5;

		public static final int SwipeListView_swipeBackView = 6;

		public static final int SwipeListView_swipeMode = 7;

		public static final int SwipeListView_swipeActionLeft = 8;

		public static final int SwipeListView_swipeActionRight = 9;

		public static final int SwipeListView_swipeDrawableChecked = 10;

		public static final int SwipeListView_swipeDrawableUnchecked = 11;

		public static final int TaijiView[] = { 0x7f010079, 0x7f01007a };

		public static final int TaijiView_colorYin = 0;

		public static final int TaijiView_colorYang = 1;

		public static final int TitlePageIndicator[] = { 0x01010095, 0x01010098, 0x010100d4, 0x7f010002, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085 };

		public static final int TitlePageIndicator_android_textSize = 0;

		public static final int TitlePageIndicator_android_textColor = 1;

		public static final int TitlePageIndicator_android_background = 2;

		public static final int TitlePageIndicator_selectedColor = 3;

		public static final int TitlePageIndicator_clipPadding = 4;

		public static final int TitlePageIndicator_footerColor = 5;

		public static final int TitlePageIndicator_footerLineHeight = 6;

		public static final int TitlePageIndicator_footerIndicatorStyle = 7;

		public static final int TitlePageIndicator_footerIndicatorHeight = 8;

		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;

		public static final int TitlePageIndicator_footerPadding = 10;

		public static final int TitlePageIndicator_linePosition = 11;

		public static final int TitlePageIndicator_selectedBold = 12;

		public static final int TitlePageIndicator_titlePadding = 13;

		public static final int TitlePageIndicator_topPadding = 14;

		public static final int UnderlinePageIndicator[] = { 0x010100d4, 0x7f010002, 0x7f010086, 0x7f010087, 0x7f010088 };

		public static final int UnderlinePageIndicator_android_background = 0;

		public static final int UnderlinePageIndicator_selectedColor = 1;

		public static final int UnderlinePageIndicator_fades = 2;

		public static final int UnderlinePageIndicator_fadeDelay = 3;

		public static final int UnderlinePageIndicator_fadeLength = 4;

		public static final int ViewPagerIndicator[] = { 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e };

		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;

		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;

		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;

		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;

		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;


	}
}
