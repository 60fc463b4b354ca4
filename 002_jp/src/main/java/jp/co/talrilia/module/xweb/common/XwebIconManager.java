/*
 * Maps application-level icon names to Font Awesome class lists, renders them as empty i elements,
 * and builds a small CSS rule for icon styling. createTag(WebIcon) delegates to the three-argument
 * overload. That overload resolves classes through createClassList, appends any extra classes, and
 * passes a global attribute to the lowest overload, which writes the start and end tags. The
 * static methods call HtmlBuilder.getInstance() directly, so the builder held by an instance, and
 * changed through setHtmlBuilder, does not affect their output. The singleton is created lazily on
 * the first getInstance call, but the public constructor still allows separate instances.
 */
package jp.co.talrilia.module.xweb.common;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;

/**
 * tag周辺のユーティリティクラス。
 */
@SuppressWarnings({"serial"})
public class XwebIconManager extends BcLoggableObject {

	// Icon names used by callers; createClassList maps each constant to a Font Awesome icon. Some
	// pairs share one icon: emailAddress and mail, female and personalIdentification, and
	// personalInformation and privacyPolicy.
	public enum WebIcon {
		angleLeft,
		angleRight,
		address,
		attendanceSchedule,
		bars,
		clock,
		coins,
		coupon,
		database,
		emailAddress,
		female,
		femaleSymbol,
		home,
		image,
		login,
		logout,
		mail,
		male,
		maleSymbol,
		message,
		myPage,
		nearestStation,
		operatingOrganization,
		passwordForgot,
		personalIdentification,
		personalInformation,
		play,
		privacyPolicy,
		search,
		skull,
		skullCrossbones,
		square,
		table,
		termsOfService,
		upload,
		userAccount,
		userRegistration,
		video,
		video_slash,
		dummy,
	}

	// Set by the constructor to the shared HtmlBuilder; only the getter and setter read or write
	// it, and the static rendering methods never use it.
	private HtmlBuilder htmlBuilder;

	/**
	 * シングルトンのインスタンスを取得。
	 */
	public static XwebIconManager getInstance() {

		return SingletonHolder.instance;
	}

	// Holder class idiom: the JVM initializes this class, and so creates the instance, only on
	// first access from getInstance, and class initialization makes that creation thread-safe.
	private static final class SingletonHolder {
		private static final XwebIconManager instance = new XwebIconManager();
	}

	public XwebIconManager() {
		setHtmlBuilder(HtmlBuilder.getInstance());
	}

	//---------------------------------------------------------------------------------

	public void setHtmlBuilder(HtmlBuilder htmlBuilder) {

		this.htmlBuilder = htmlBuilder;
	}

	public HtmlBuilder getHtmlBuilder() {

		return htmlBuilder;
	}

	//---------------------------------------------------------------------------------

	public static List<String> createClassList(WebIcon webIcon) throws Exception {

		// Every current constant has its own case, so the default branch, which returns the bug
		// icon, is reached only for a constant added to the enum without a case here; a null
		// argument makes the switch throw NullPointerException.
		switch (webIcon) {
		case angleLeft:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_angle_left);
		case angleRight:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_angle_right);
		case address:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_location_dot);
		case attendanceSchedule:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_calendar_check);
		case bars:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_bars);
		case clock:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_clock);
		case coins:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_coins);
		case coupon:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_ticket);
		case database:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_database);
		case emailAddress:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_envelope);
		case female:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_person_dress);
		case femaleSymbol:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_venus);
		case home:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_house);
		case image:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_image);
		case login:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_right_to_bracket);
		case logout:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_right_from_bracket);
		case mail:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_envelope);
		case male:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_person);
		case maleSymbol:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_mars_stroke_up);
		case message:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_message);
		case myPage:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_circle_user);
		case nearestStation:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_train_subway);
		case operatingOrganization:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_people_group);
		case passwordForgot:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_file_circle_question);
		case personalIdentification:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_person_dress);
		case personalInformation:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_user_shield);
		case play:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_play);
		case privacyPolicy:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_user_shield);
		case search:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_magnifying_glass);
		case skull:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_skull);
		case skullCrossbones:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_skull_crossbones);
		case square:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_square);
		case table:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_table_list);
		case termsOfService:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_file_circle_check);
		case upload:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_upload);
		case userAccount:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_key);
		case userRegistration:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_user_pen);
		case video:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_video);
		case video_slash:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_video_slash);
		case dummy:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_circle_dot);
		default:
			return FontawesomeUtil.createClassList(FontawesomeUtil.FaIcon.fa_bug);
		}
	}

	public static String createTag(HtmlGlobalAttribute pGlobalAttribute, List<HtmlTagAttribute> pTagAttributeList) throws Exception {
		StringBuilder html = new StringBuilder();
		// Writes the opening i tag from the given attributes and closes it at once, so the icon
		// element has no content; the third argument, false, is passed to i_start as is.
		html.append(HtmlBuilder.getInstance().i_start(pGlobalAttribute, pTagAttributeList, false));
		html.append(HtmlBuilder.getInstance().i_end());
		return html.toString();
	}

	public static String createTag(WebIcon webIcon, List<String> webIconList, String style) throws Exception {
		StringBuilder html = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// Extra classes go after the icon's own classes and are added in place to the list that
		// createClassList returns; for example, search yields the fa_magnifying_glass classes
		// followed by whatever webIconList holds.
		List<String> classList = createClassList(webIcon);
		if (webIconList != null) {
			classList.addAll(webIconList);
		}
		// The combined list becomes the class attribute through BcStringUtil.toSsv; style may be
		// null, and no tag-specific attributes are passed below.
		globalAttribute.clazz = BcStringUtil.toSsv(classList);
		globalAttribute.style = style;
		return createTag(globalAttribute, null);
	}

	public static String createTag(WebIcon webIcon) throws Exception {
		// Shorthand for an icon with no extra classes and no inline style.
		return createTag(webIcon, null, null);
	}

	public static String createCss(String fontSize) throws Exception {
		CssBuiler builer = new CssBuiler();
		// The color resolves from the CSS custom property --icon-color wherever it is defined.
		// font-size is added only for a non-empty fontSize: createCss("2em") gives the color plus
		// font-size 2em, while null or an empty string gives the color alone.
		builer.color("var(--icon-color)");
		if (!(BcStringUtil.isEmpty(fontSize))) {
			builer.font_size(fontSize);
		}
		return builer.build();
	}
}
