/*
 * Maps enum constants to Font Awesome class names by passing each name through
 * CssUtil.underScoreToHyphen once, at enum initialisation. createClassList pairs an icon's class
 * with the solid style class.
 */
package jp.co.talrilia.module.xweb.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.css.common.CssUtil;

/**
 * FontawesomeUtilクラスです.
 */
public final class FontawesomeUtil {

	/**
	 * value is the constant name passed through CssUtil.underScoreToHyphen.
	 */
	public enum FaType {
		fa_solid,
		fa_thin,
		;
		public final String value;

		private FaType() {
			this.value = CssUtil.underScoreToHyphen(this.name());
		}
	}

	/**
	 * value is derived the same way as in FaType.
	 */
	public enum FaIcon {
		fa_address_card,
		fa_angle_left,
		fa_angle_right,
		fa_bars,
		fa_bug,
		fa_calendar_check,
		fa_calendar_circle_user,
		fa_calendar_lines_pen,
		fa_circle_dot,
		fa_circle_user,
		fa_clock,
		fa_coins,
		fa_database,
		fa_envelope,
		fa_file_circle_check,
		fa_file_circle_question,
		fa_house,
		fa_id_card,
		fa_image,
		fa_key,
		fa_location_dot,
		fa_magnifying_glass,
		fa_mars_stroke_up,
		fa_message,
		fa_people_group,
		fa_person,
		fa_person_dress,
		fa_play,
		fa_right_from_bracket,
		fa_right_to_bracket,
		fa_table_list,
		fa_square,
		fa_skull,
		fa_skull_crossbones,
		fa_ticket,
		fa_train_subway,
		fa_upload,
		fa_user_pen,
		fa_user_shield,
		fa_venus,
		fa_video,
		fa_video_slash,
		;
		public final String value;

		private FaIcon() {
			this.value = CssUtil.underScoreToHyphen(this.name());
		}

	}

	/**
	 * Returns a new list with the icon's class first, then fa_solid's class. fa_thin is not used
	 * here.
	 */
	public static List<String> createClassList(FaIcon icon) throws Exception {
		List<String> list = new ArrayList<String>();
		list.add(icon.value);
		list.add(FaType.fa_solid.value);
		return list;
	}
}
