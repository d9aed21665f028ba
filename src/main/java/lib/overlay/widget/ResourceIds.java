/*
 * Holds named int identifier constants as public static final fields on one final class. All but
 * fscv_title are initialized with literals, so javac treats them as compile-time constants and
 * copies their values into any class that reads them. fscv_title instead gets its value in the
 * static initializer, so readers fetch it from this class at run time, which first triggers class
 * initialization. Values increase strictly in declaration order, so each one is unique.
 */
package lib.overlay.widget;

/**
 * Final, so it cannot be subclassed; it declares no constructor, so the compiler supplies a public
 * no-argument one and instances can still be created, though every member is static.
 */
public final class ResourceIds {
	/**
	 * Because this literal initializer makes the field a constant expression, it can serve as a
	 * switch case label, and changing it here has no effect on already-compiled callers until they
	 * are recompiled too.
	 */
	public static final int action0 = 2131361802;
	public static final int action_bar = 2131361804;
	public static final int action_bar_activity_content = 2131361805;
	public static final int action_bar_container = 2131361806;
	public static final int action_bar_root = 2131361807;
	public static final int action_bar_spinner = 2131361808;
	public static final int action_bar_subtitle = 2131361809;
	public static final int action_bar_title = 2131361810;
	public static final int action_container = 2131361812;
	public static final int action_context_bar = 2131361813;
	public static final int action_divider = 2131361819;
	public static final int action_image = 2131361822;
	public static final int action_menu_divider = 2131361825;
	public static final int action_menu_presenter = 2131361826;
	public static final int action_mode_bar = 2131361827;
	public static final int action_mode_bar_stub = 2131361828;
	public static final int action_mode_close_button = 2131361829;
	public static final int action_text = 2131361841;
	public static final int actions = 2131361846;
	public static final int activity_chooser_view_content = 2131361847;
	public static final int add = 2131361850;
	public static final int alertTitle = 2131361854;
	public static final int always = 2131361856;
	public static final int beginning = 2131361868;
	public static final int bottom = 2131361872;
	public static final int buttonPanel = 2131361921;
	public static final int cancel_action = 2131361923;
	public static final int checkbox = 2131361936;
	public static final int chronometer = 2131361959;
	public static final int collapseActionView = 2131361964;
	public static final int contentPanel = 2131361991;
	public static final int custom = 2131362000;
	public static final int customPanel = 2131362001;
	public static final int decor_content_parent = 2131362006;
	public static final int default_activity_button = 2131362007;
	public static final int disableHome = 2131362033;
	public static final int edit_query = 2131362047;
	public static final int end = 2131362073;
	public static final int end_padder = 2131362074;
	public static final int expand_activities_button = 2131362103;
	public static final int expanded_menu = 2131362104;
	/**
	 * Blank final: with no initializer here, Java requires exactly one assignment in a static
	 * initializer, which the static block below provides; it cannot be a switch case label, and
	 * code that reads it sees a new value after only this class is recompiled.
	 */
	public static final int fscv_title;
	/**
	 * fscv_title's value, 2131362137, sits between expanded_menu's 2131362104 and this field's
	 * 2131362152, so the ascending order holds across the whole list, static block included.
	 */
	public static final int home = 2131362152;
	public static final int homeAsUp = 2131362153;
	public static final int icon = 2131362157;
	public static final int icon_group = 2131362158;
	public static final int ifRoom = 2131362163;
	public static final int image = 2131362164;
	public static final int info = 2131362279;
	public static final int line1 = 2131362340;
	public static final int line3 = 2131362341;
	public static final int listMode = 2131362348;
	public static final int list_item = 2131362349;
	public static final int media_actions = 2131362411;
	public static final int middle = 2131362416;
	public static final int multiply = 2131362443;
	public static final int never = 2131362450;
	public static final int none = 2131362452;
	public static final int normal = 2131362453;
	public static final int notification_background = 2131362454;
	public static final int notification_main_column = 2131362460;
	public static final int notification_main_column_container = 2131362461;
	public static final int parentPanel = 2131362481;
	public static final int progress_circular = 2131362533;
	public static final int progress_horizontal = 2131362535;
	public static final int radio = 2131362542;
	public static final int right_icon = 2131362574;
	public static final int right_side = 2131362575;
	public static final int screen = 2131362592;
	public static final int scrollIndicatorDown = 2131362594;
	public static final int scrollIndicatorUp = 2131362595;
	public static final int scrollView = 2131362596;
	public static final int search_badge = 2131362599;
	public static final int search_bar = 2131362600;
	public static final int search_button = 2131362601;
	public static final int search_close_btn = 2131362602;
	public static final int search_edit_frame = 2131362603;
	public static final int search_go_btn = 2131362604;
	public static final int search_mag_icon = 2131362606;
	public static final int search_plate = 2131362607;
	public static final int search_src_text = 2131362608;
	public static final int search_voice_btn = 2131362611;
	public static final int select_dialog_listview = 2131362614;
	public static final int shortcut = 2131362618;
	public static final int showCustom = 2131362619;
	public static final int showHome = 2131362620;
	public static final int showTitle = 2131362621;
	public static final int spacer = 2131362632;
	public static final int split_action_bar = 2131362636;
	public static final int src_atop = 2131362639;
	public static final int src_in = 2131362640;
	public static final int src_over = 2131362641;
	public static final int status_bar_latest_event_content = 2131362647;
	public static final int submenuarrow = 2131362650;
	public static final int submit_area = 2131362651;
	public static final int tabMode = 2131362659;
	public static final int text = 2131362667;
	public static final int text2 = 2131362669;
	public static final int textSpacerNoButtons = 2131362671;
	public static final int textSpacerNoTitle = 2131362672;
	public static final int time = 2131362686;
	public static final int title = 2131362696;
	public static final int titleDividerNoCustom = 2131362697;
	public static final int title_template = 2131362700;
	public static final int top = 2131362709;
	public static final int topPanel = 2131362710;
	public static final int up = 2131362841;
	public static final int useLogo = 2131362843;
	public static final int withText = 2131362891;
	/**
	 * Largest value in the class; since it is below Integer.MAX_VALUE (2147483647), every value
	 * here fits in a positive int without overflow.
	 */
	public static final int wrap_content = 2131362894;

	// Assigned at class initialization, so the value is not a compile-time constant.
	static {
		// Runs once, when the JVM initializes ResourceIds, for example on the first read of
		// fscv_title; because the other fields are constants, reading them does not trigger
		// initialization.
		fscv_title = 2131362137;
	}
}
