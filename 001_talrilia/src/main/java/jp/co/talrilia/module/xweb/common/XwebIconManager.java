/*
 * Maps application-level WebIcon names to Font Awesome class lists and renders them as empty i
 * elements. createTag(icon, classes, style) appends the extra classes after the icon's own, joins
 * them into one class attribute and delegates to the attribute-based createTag, which writes the
 * start and end tags through the HtmlBuilder singleton. createCss supplies the matching icon
 * style. The static methods ignore the instance's htmlBuilder field, which the constructor sets to
 * the same singleton.
 */
package jp.co.talrilia.module.xweb.common;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.module.xweb.common.FontawesomeUtil.FaIcon;

public class XwebIconManager extends BcLoggableObject {

	private static final class SingletonHolder {
		private static final XwebIconManager instance = new XwebIconManager();
	}

	public static XwebIconManager getInstance() {
		return XwebIconManager.SingletonHolder.instance;
	}

	/**
	 * Names describe what an icon means on the page, not its glyph; several meanings can share one
	 * glyph.
	 */
	public static enum WebIcon {
		angleLeft, angleRight,
		address, attendanceSchedule, bars, clock, coins, coupon,
		database, emailAddress, female, femaleSymbol, home,
		login, logout, mail,
		male, maleSymbol, message, myPage,
		nearestStation, operatingOrganization,
		passwordForgot, personalIdentification, personalInformation,
		play, privacyPolicy,
		search, skull, skullCrossbones, square,
		table, termsOfService, upload, userAccount,
		userRegistration,
		video, video_slash, dummy
	}

	public static List<String> createClassList(WebIcon icon) throws Exception {
		// emailAddress and mail both map to fa_envelope, female and personalIdentification to
		// fa_person_dress, and personalInformation and privacyPolicy to fa_user_shield, so
		// changing one of a pair does not change the other.
		List<String> classList = switch (icon) {
			case angleLeft -> FontawesomeUtil.createClassList(FaIcon.fa_angle_left);
			case angleRight -> FontawesomeUtil.createClassList(FaIcon.fa_angle_right);
			case address -> FontawesomeUtil.createClassList(FaIcon.fa_location_dot);
			case attendanceSchedule -> FontawesomeUtil.createClassList(FaIcon.fa_calendar_check);
			case bars -> FontawesomeUtil.createClassList(FaIcon.fa_bars);
			case clock -> FontawesomeUtil.createClassList(FaIcon.fa_clock);
			case coins -> FontawesomeUtil.createClassList(FaIcon.fa_coins);
			case coupon -> FontawesomeUtil.createClassList(FaIcon.fa_ticket);
			case database -> FontawesomeUtil.createClassList(FaIcon.fa_database);
			case emailAddress -> FontawesomeUtil.createClassList(FaIcon.fa_envelope);
			case female -> FontawesomeUtil.createClassList(FaIcon.fa_person_dress);
			case femaleSymbol -> FontawesomeUtil.createClassList(FaIcon.fa_venus);
			case home -> FontawesomeUtil.createClassList(FaIcon.fa_house);
			case login -> FontawesomeUtil.createClassList(FaIcon.fa_right_to_bracket);
			case logout -> FontawesomeUtil.createClassList(FaIcon.fa_right_from_bracket);
			case mail -> FontawesomeUtil.createClassList(FaIcon.fa_envelope);
			case male -> FontawesomeUtil.createClassList(FaIcon.fa_person);
			case maleSymbol -> FontawesomeUtil.createClassList(FaIcon.fa_mars_stroke_up);
			case message -> FontawesomeUtil.createClassList(FaIcon.fa_message);
			case myPage -> FontawesomeUtil.createClassList(FaIcon.fa_circle_user);
			case nearestStation -> FontawesomeUtil.createClassList(FaIcon.fa_train_subway);
			case operatingOrganization -> FontawesomeUtil.createClassList(FaIcon.fa_people_group);
			case passwordForgot -> FontawesomeUtil.createClassList(FaIcon.fa_file_circle_question);
			case personalIdentification -> FontawesomeUtil.createClassList(FaIcon.fa_person_dress);
			case personalInformation -> FontawesomeUtil.createClassList(FaIcon.fa_user_shield);
			case play -> FontawesomeUtil.createClassList(FaIcon.fa_play);
			case privacyPolicy -> FontawesomeUtil.createClassList(FaIcon.fa_user_shield);
			case search -> FontawesomeUtil.createClassList(FaIcon.fa_magnifying_glass);
			case skull -> FontawesomeUtil.createClassList(FaIcon.fa_skull);
			case skullCrossbones -> FontawesomeUtil.createClassList(FaIcon.fa_skull_crossbones);
			case square -> FontawesomeUtil.createClassList(FaIcon.fa_square);
			case table -> FontawesomeUtil.createClassList(FaIcon.fa_table_list);
			case termsOfService -> FontawesomeUtil.createClassList(FaIcon.fa_file_circle_check);
			case upload -> FontawesomeUtil.createClassList(FaIcon.fa_upload);
			case userAccount -> FontawesomeUtil.createClassList(FaIcon.fa_key);
			case userRegistration -> FontawesomeUtil.createClassList(FaIcon.fa_user_pen);
			case video -> FontawesomeUtil.createClassList(FaIcon.fa_video);
			case video_slash -> FontawesomeUtil.createClassList(FaIcon.fa_video_slash);
			case dummy -> FontawesomeUtil.createClassList(FaIcon.fa_circle_dot);
			// Every current constant has its own case, so fa_bug only appears for a constant added
			// without a case. A null icon throws before any case is tried.
			default -> FontawesomeUtil.createClassList(FaIcon.fa_bug);
		};
		return classList;
	}

	public static String createTag(HtmlGlobalAttribute globalAttribute, List<HtmlTagAttribute> tagAttributeList) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(HtmlBuilder.getInstance().i_start(globalAttribute, tagAttributeList, false));
		sb.append(HtmlBuilder.getInstance().i_end());
		return sb.toString();
	}

	public static String createTag(WebIcon icon, List<String> clazzList, String style) throws Exception {
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		List<String> list = createClassList(icon);
		if (clazzList != null) {
			// addAll changes the list createClassList returned, so that list must be modifiable.
			// The extra classes follow the icon classes in the class attribute.
			list.addAll(clazzList);
		}
		globalAttribute.clazz = BcStringUtil.toSsv(list);
		globalAttribute.style = style;
		// No tag attributes beyond the global class and style are set.
		return createTag(globalAttribute, null);
	}
	public static String createTag(WebIcon icon) throws Exception {
		return createTag(icon, null,null);
	}

	/** アイコンのCSS設定を返します */
	public static String createCss(String fontSize) throws Exception {
		CssBuiler cssBuiler = new CssBuiler();
		// The color comes from the --icon-color custom property, so pages can recolor every icon
		// by defining that variable. The font size is set only when it is non-empty.
		cssBuiler.color("var(--icon-color)");
		if (!BcStringUtil.isEmpty(fontSize)) {
			cssBuiler.font_size(fontSize);
		}
		return cssBuiler.build();
	}

	/**
	 * Builder kept per instance and replaceable with setHtmlBuilder; the static tag methods do not
	 * read it.
	 */
	private HtmlBuilder htmlBuilder;
	public XwebIconManager() {
		setHtmlBuilder(HtmlBuilder.getInstance());
	}

	public void setHtmlBuilder(HtmlBuilder htmlBuilder) {
		this.htmlBuilder = htmlBuilder;
	}

	public HtmlBuilder getHtmlBuilder() {
		return htmlBuilder;
	}

}
