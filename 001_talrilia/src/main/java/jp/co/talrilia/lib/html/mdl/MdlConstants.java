/*
 * Holds fixed Material Design Lite names as enums: CSS class names that print as their class text,
 * color names and shade numbers that combine into color classes, and an element id. MdlCreator
 * appends these constants straight into markup through toString and the public value fields. The
 * outer class has a private constructor, so it cannot be instantiated.
 */
package jp.co.talrilia.lib.html.mdl;

/**
 * mdl定数
 */
public final class MdlConstants {

    /**
     * mdlのクラスに使用するクラス名情報
     */
    public enum MdlClass {
        /**
         * Constant names mirror the class text with hyphens turned into underscores, and a double
         * underscore stands for either the "--" modifier or the "__" element separator, so read
         * the value, not the name.
         */
        mdl_button("mdl-button"),
        mdl_button__accent("mdl-button--accent"),//アクセントカラー
        mdl_button__colored("mdl-button--colored"),//原色
        mdl_button__raised("mdl-button--raised"),
        mdl_card("mdl-card"),
        mdl_card__actions("mdl-card__actions"),
        mdl_card__border("mdl-card--border"),
        mdl_card__expand("mdl-card__expand"),
        mdl_card__media("mdl-card__media"),
        mdl_card__supporting_text("mdl-card__supporting-text"),
        mdl_card__title("mdl-card__title"),
        mdl_card__title_text("mdl-card__title-text"),
        mdl_cell("mdl-cell"),
        mdl_checkbox("mdl-checkbox"),
        mdl_checkbox__input("mdl-checkbox__input"),
        mdl_checkbox__label("mdl-checkbox__label"),
        mdl_dialog("mdl-dialog"),
        mdl_grid("mdl-grid"),
        mdl_js_button("mdl-js-button"),
        mdl_js_checkbox("mdl-js-checkbox"),
        mdl_js_radio("mdl-js-radio"),
        mdl_js_ripple_effect("mdl-js-ripple-effect"),
        mdl_js_textfield("mdl-js-textfield"),
        mdl_navigation__link("mdl-navigation__link"),
        mdl_radio("mdl-radio"),
        mdl_radio__button("mdl-radio__button"),
        mdl_radio__label("mdl-radio__label"),
        mdl_shadow("mdl-shadow"),
        mdl_textfield("mdl-textfield"),
        mdl_textfield__input("mdl-textfield__input"),
        mdl_textfield__label("mdl-textfield__label"),
        mdl_textfield__floating_label("mdl-textfield--floating-label"),
        ;

        public final String value;

        private MdlClass(final String value) {
            this.value = value;
        }

        /**
        *
        * @return クラス名
        */
        @Override
        public String toString() {
            // Returning value rather than the constant name lets callers append a constant
            // directly, e.g. mdl_cell prints "mdl-cell" instead of "mdl_cell".
            return this.value;
        }
    }


    /*
     * カラー情報
     */
    /**
     * mdlのカラー情報
     */
    public enum MdlColor {
        red(null),
        pink(null),
        yellow(null),
        ;

        public final String value;

        private MdlColor(final String value) {
            // A null argument falls back to the constant's own name, so red.value is "red"; a
            // non-null argument would replace it.
            if(value == null ) {
                this.value = name();
            }else {
                this.value = value;
            }
        }
    }

    /**
     * カラー情報(数値)
     */
    public enum MdlColorNum {
        n50(50),
        n100(100),
        n200(200),
        ;
        /**
         * Shade number placed after the color name in a color class, e.g. n50 gives 50.
         */
        public final int value;
        private MdlColorNum(final int value) {
            this.value = value;
        }
    }

    /**
     * プライベートコンストラクタ
     */
    private MdlConstants() {
    }

    /**
     * 要素のid情報
     */
    public enum MdlElemetId {
        mdl_content,
    }

}
