/*
 * Generates Material Design Lite markup as strings for grids, cells, cards, form controls, buttons
 * and dialogs. Most generators build an HtmlGlobalAttribute holding class names from MdlConstants
 * and pass it to the shared HtmlBuilder for the opening tag. They then append the caller's content
 * and close the element. Methods ending in _start emit only the opening tag, so the caller must
 * append the matching end tag itself. The single instance is reached through getInstance, and it
 * keeps the loaded dialog script cached between calls.
 */
package jp.co.talrilia.lib.html.mdl;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlConstants.HtmlButtonType;
import jp.co.talrilia.html.common.HtmlConstants.HtmlSpecialCharacter;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.lib.html.mdc.MdcConstants;
import jp.co.talrilia.lib.html.mdl.MdlConstants.MdlClass;
import jp.co.talrilia.lib.html.mdl.MdlConstants.MdlColor;
import jp.co.talrilia.lib.html.mdl.MdlConstants.MdlColorNum;
import jp.co.talrilia.module.xweb.common.XwebCssUtil;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebIconManager.WebIcon;

/**
 * Material Design lite code creator
 *
 */
public final class MdlCreator {

    /**
     * Holder to initialize class
     */
    private static final class SingletonHolder {
        /**
         * Created when getInstance first touches this holder class, and the JVM's class
         * initialization makes that creation happen once.
         */
        private static final MdlCreator instance = new MdlCreator();
    }

    /**
     * Singleton object for getting instance
     *
     * @return MdlCreator instance
     */
    public static MdlCreator getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Shared builder that writes the tags here; generators reach it through getHtmlBuilder.
     */
    HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();

    /**
     * @return the htmlBuilder
     */
    public HtmlBuilder getHtmlBuilder() {
        return htmlBuilder;
    }

    public StringBuilder cellCol(final int columnSize) throws Exception {
        final StringBuilder sb = new StringBuilder();
        // Appending the enum uses its toString, so the text starts "mdl-cell" and 4 gives
        // "mdl-cell--4-col"; the size is not range-checked.
        sb.append(MdlClass.mdl_cell);
        sb.append("--"); //$NON-NLS-1$
        sb.append(columnSize);
        sb.append("-col"); //$NON-NLS-1$
        return sb;
    }

    public StringBuilder cellTablet(final int columnSize) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(cellCol(columnSize));
        // Builds on cellCol, e.g. 4 gives "mdl-cell--4-col-tablet".
        sb.append("-tablet"); //$NON-NLS-1$
        return sb;
    }

    public StringBuilder cellPhone(final int columnSize) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(cellCol(columnSize));
        // Builds on cellCol, e.g. 8 gives "mdl-cell--8-col-phone".
        sb.append("-phone"); //$NON-NLS-1$
        return sb;
    }

    public StringBuilder shadow(final int shadowSize) throws Exception {
        // A negative size yields null instead of a class, which is how callers pass -1 for no
        // shadow; 0 still produces "mdl-shadow--0dp", and 2 gives "mdl-shadow--2dp".
        if (shadowSize < 0) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(MdlClass.mdl_shadow);
        sb.append("--"); //$NON-NLS-1$
        sb.append(shadowSize);
        sb.append("dp"); //$NON-NLS-1$
        return sb;
    }

    /**
     * Class added next to mdl-grid when widthMax is true.
     */
    public final static String portfolio_max_width = "portfolio-max-width";

    public String div_grid_portfolio_start(final boolean widthMax) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        final List<String> classList = new ArrayList<String>();
        classList.add(MdlClass.mdl_grid.toString());
        if (widthMax) {
            classList.add(portfolio_max_width);
        }
        // The list becomes one class value, either "mdl-grid" alone or followed by
        // portfolio-max-width.
        globalAttribute.clazz = BcStringUtil.toSsv(classList);
        return getHtmlBuilder().div_start(globalAttribute, true);
    }

    public StringBuilder grid_portfolio(final CharSequence content, final boolean widthMax) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(div_grid_portfolio_start(widthMax));
        // Content sits between the opening grid div and its div_end.
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    /**
     * The older form: the grid always takes portfolio-max-width (grid_portfolio(content, true)).
     */
    public StringBuilder grid_portfolio(final CharSequence content) throws Exception {
        return grid_portfolio(content, true);
    }

    /**
     * Column counts for the cell methods; 12 also matches the cap that div_grid_cell_start puts on
     * the phone span.
     */
    public final static int column12 = 12;
    public final static int column8 = 8;
    public final static int column6 = 6;
    public final static int column4 = 4;

    /**
     * セルの開始タグを作成する。shadowSizeが0以上なら影をつける
     *
     * @param columnSize 列数
     * @param shadowSize 影の大きさ(負数なら影なし)
     * @return セルの開始タグ
     */
    public StringBuilder div_grid_cell_start(final int columnSize, final int shadowSize) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();

        // Tablet uses the same span as desktop, while the phone span is doubled and capped at 12:
        // 4 gives phone 8, and 6 or more gives phone 12.
        final int columnSizeTablet = columnSize;
        int columnSizePhone = columnSizeTablet * 2;
        if (columnSizePhone > 12) {
            columnSizePhone = 12;
        }

        // Example: columnSize 4 gives mdl-cell, mdl-cell--4-col, mdl-cell--4-col-tablet and
        // mdl-cell--8-col-phone, and shadow(shadowSize) contributes null when the size is
        // negative.
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_cell, cellCol(columnSize), cellTablet(columnSizeTablet), cellPhone(columnSizePhone), shadow(shadowSize));

        final StringBuilder sb = new StringBuilder();
        sb.append(getHtmlBuilder().div_start(globalAttribute));
        // A line separator follows the opening tag; callers close the cell with div_end.
        sb.append(getHtmlBuilder().appLineSep());
        return sb;
    }

    public StringBuilder div_grid_cell_start(final int columnSize) throws Exception {
        // -1 makes shadow return null, giving a cell without a shadow class.
        final int shadowSize = -1;
        return div_grid_cell_start(columnSize, shadowSize);
    }

    public StringBuilder grid_cell(final int columnSize, final CharSequence content) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(div_grid_cell_start(columnSize));
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    /**
     * Shadow depth used by the _shadow variants and by the single-argument div_card_start,
     * rendered as mdl-shadow--2dp.
     */
    public final static int shadowSizeDefault = 2;

    public StringBuilder div_grid_cell_shadow_start(final int columnSize) throws Exception {
        return div_grid_cell_start(columnSize, shadowSizeDefault);
    }

    public StringBuilder grid_cell_shadow(final int columnSize, final CharSequence content) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(div_grid_cell_shadow_start(columnSize));
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder card_media(final CharSequence content) throws Exception {
        final StringBuilder sb = new StringBuilder();
        // The media block uses the builder's class-array form of div_start rather than an
        // attribute object.
        sb.append(getHtmlBuilder().div_start(new String[] { MdlClass.mdl_card__media.toString() }));
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public String div_card_start(final String width, final String height, final int shadowSize, final String padding) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // With -1, as div_card's shorter overloads pass, shadow returns null and no shadow class
        // is produced.
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_card, shadow(shadowSize));

        final CssBuiler cssBuiler = new CssBuiler();
        // Width, height and padding enter the style only when non-empty, so nulls leave the card's
        // size to the stylesheet.
        if (!BcStringUtil.isEmpty(width)) {
            cssBuiler.width(width);
        }
        if (!BcStringUtil.isEmpty(height)) {
            cssBuiler.height(height);
        }
        if (!BcStringUtil.isEmpty(padding)) {
            cssBuiler.padding(padding);
        }
        // Left and right auto margins are set on every card, centering it horizontally when it has
        // a width.
        cssBuiler.margin_left("auto");
        cssBuiler.margin_right("auto");

        globalAttribute.style = cssBuiler.build();
        return getHtmlBuilder().div_start(globalAttribute, true);
    }

    public StringBuilder div_card(final CharSequence content, final String width, final String height, final int shadowSize) throws Exception {
        final StringBuilder sb = new StringBuilder();

        // div_card leaves padding unset; only the single-argument div_card_start adds 8px.
        final String padding = null;
        sb.append(div_card_start(width, height, shadowSize, padding));
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder div_card(final CharSequence content, final String width, final String height) throws Exception {
        final int shadowSize = -1;
        return div_card(content, width, height, shadowSize);
    }

    public StringBuilder div_card(final CharSequence content, final String width) throws Exception {
        final String height = null;
        return div_card(content, width, height);
    }

    /**
     * The shorter div_card forms all end in the four-argument one: no size means null width and
     * height, and no shadow means -1.
     */
    public StringBuilder div_card(final CharSequence content) throws Exception {
        final String width = null;
        final String height = null;
        return div_card(content, width, height);
    }

    public StringBuilder div_card_shadow(final CharSequence content, final String width) throws Exception {
        final String height = null;
        // Same as div_card with a width, but with the default shadow depth of 2.
        return div_card(content, width, height, shadowSizeDefault);
    }

    /**
     * Opening-only form with the default shadow and 8px padding; the caller must append div_end.
     */
    public String div_card_start(final String width) throws Exception {
        final String height = null;
        final int shadowSize = shadowSizeDefault;
        final String padding = "8px";
        return div_card_start(width, height, shadowSize, padding);
    }

    public StringBuilder card_title(final CharSequence title, final String bgColorCode) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_card__title);
        // The background style is set only for a non-empty color code, and XwebCssUtil formats its
        // value.
        if (!BcStringUtil.isEmpty(bgColorCode)) {
            globalAttribute.style = XwebCssUtil.background_color(bgColorCode);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(getHtmlBuilder().div_start(globalAttribute, false));
        // Title content goes between the title div and div_end.
        BcStringUtil.append(sb, title);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder card_title(final CharSequence title) throws Exception {
        return card_title(title,null);
    }

    public StringBuilder card_title_icon(final CharSequence title,final MdcConstants.MdcIcon mdcIcon) throws Exception {
        return card_title(title,null);
    }

    public String div_card_supporting_text_start() throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_card__supporting_text);
        return getHtmlBuilder().div_start(globalAttribute, true);
    }


    /**
     * Places the text in a span inside the supporting-text div, so the span can carry its own id
     * and text color.
     */
    public String card_supporting_text(final String text,final String colorCode,final String id) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(div_card_supporting_text_start());
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.id = id;

        CssBuiler cssBuiler = new CssBuiler();
        // The color style is added only for a non-empty colorCode.
        if(!BcStringUtil.isEmpty(colorCode)) {
            globalAttribute.style = cssBuiler.color(colorCode).build();
        }

        sb.append(getHtmlBuilder().span_start(globalAttribute));
        BcStringUtil.append(sb, text);
        sb.append(getHtmlBuilder().span_end());
        // The span is closed before the supporting-text div, keeping the nesting in order.
        sb.append(getHtmlBuilder().div_end());
        return sb.toString();
    }
    public String card_supporting_text(final String text) throws Exception {
        return card_supporting_text(text,null,null);
    }

    /**
     * isBorder appends mdl-card--border after mdl-card__actions; with false the result matches the
     * one-argument card_actions.
     */
    public StringBuilder card_actions(final String actions, final boolean isBorder) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_card__actions);
        if (isBorder) {
            globalAttribute.clazz = getHtmlBuilder().appendClass(globalAttribute.clazz, MdlClass.mdl_card__border.toString());
        }
        final StringBuilder sb = new StringBuilder(getHtmlBuilder().div_start(globalAttribute, false));
        BcStringUtil.append(sb, actions);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder card_actions(final String actions) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_card__actions);
        final StringBuilder sb = new StringBuilder(getHtmlBuilder().div_start(globalAttribute, false));
        BcStringUtil.append(sb, actions);
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    /**
     * Full-width 12-column shadowed cell with an optional title from card_title, and content that
     * is either bare or wrapped in a margin div.
     */
    public StringBuilder cell_shadow(final String title, final String content, final int margin) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(div_grid_cell_shadow_start(12));
        if (!BcStringUtil.isEmpty(title)) {
            sb.append(card_title(title));
        }

        // A positive margin wraps the content in a div made by HtmlBuilder.div with that margin;
        // zero or a negative margin appends it unwrapped.
        if (margin > 0) {
            sb.append(getHtmlBuilder().div(content, null, margin));
        } else {
            BcStringUtil.append(sb, content);
        }

        // Closes the cell div opened by div_grid_cell_shadow_start.
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder cell_shadow_margin(final String title, final String content) throws Exception {
        // Fixed margin of 8 for the content div.
        return cell_shadow(title, content, 8);
    }

    public StringBuilder linkButton(final String href, final String value) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // Colored accent button classes plus the js and ripple classes, applied to an anchor.
        globalAttribute.clazz = BcStringUtil.toSsv(
                MdlClass.mdl_button,
                MdlClass.mdl_button__colored,
                MdlClass.mdl_js_button, MdlClass.mdl_js_ripple_effect,
                MdlClass.mdl_button__accent
                );
        final StringBuilder sb = new StringBuilder();
        sb.append(getHtmlBuilder().a(globalAttribute, href, value, null));
        return sb;
    }

    public StringBuilder navigationLink(final String href, final boolean is_active, final String text, String iconTag) throws Exception {
        String classValues = null;
        if (is_active) {
            // Active links get both mdl-navigation__link and is-active.
            classValues = BcStringUtil.toSsv(MdlClass.mdl_navigation__link, MdlCreator.is_active);
        } else {
            classValues = BcStringUtil.toSsv(MdlClass.mdl_navigation__link);
        }
        final StringBuilder sb = new StringBuilder();

        String target = null;
        sb.append(getHtmlBuilder().a_start(href, classValues, target));
        // An empty icon tag is replaced with the dummy icon's tag, so the text is preceded by an
        // icon and a space character in every case.
        if (BcStringUtil.isEmpty(iconTag)) {
            iconTag = XwebIconManager.createTag(WebIcon.dummy);
        }
        sb.append(iconTag);
        sb.append(HtmlSpecialCharacter.space.value);

        // Text is appended as is and only when non-empty; it is not encoded here.
        if (!BcStringUtil.isEmpty(text)) {
            sb.append(text);
        }

        // Closes the anchor and adds a line separator, so consecutive links each end their own
        // line.
        sb.append(getHtmlBuilder().a_end());
        sb.append(getHtmlBuilder().appLineSep());
        return sb;
    }

    /**
     * Class marking the current link, used by navigationLink.
     */
    public final static String is_active = "is-active";

    public final static String small = "<small>";
    public final static String small_end = "</small>";
    public final static String article_image = "article-image";

    public StringBuilder textArea(final String inputName, final int columnCount, final int rowCount, final int maxlength, final String label, final String value,
            final boolean disabled, final boolean readonly, final boolean characterCounterEnabled, final String script) throws Exception {
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // Wrapper classes for a floating-label text field; display: block applies to the wrapper
        // div.
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_textfield, MdlClass.mdl_js_textfield, MdlClass.mdl_textfield__floating_label);
        globalAttribute.style = "display: block;";

        final StringBuilder sb = new StringBuilder();

        sb.append(getHtmlBuilder().div_start(globalAttribute, true));

        globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_textfield__input);
        // The textarea's id equals inputName, so the label below, which targets inputName, refers
        // to this textarea.
        globalAttribute.id = inputName;

        // disabled, readonly, maxlength, the size and script are handed to HtmlBuilder.textArea.
        String textArea = getHtmlBuilder().textArea(globalAttribute, inputName, value, columnCount, rowCount, maxlength, disabled, readonly, script);
        sb.append(textArea);

        // The label is written after the textarea, and only for a non-empty label.
        if (!BcStringUtil.isEmpty(label)) {
            globalAttribute = new HtmlGlobalAttribute();
            globalAttribute.clazz = MdlClass.mdl_textfield__label.toString();
            sb.append(getHtmlBuilder().label_start(globalAttribute, inputName));
            sb.append(label);
            sb.append(getHtmlBuilder().label_end());
        }
        sb.append(getHtmlBuilder().div_end());
        return sb;
    }

    public StringBuilder radioButton(final String name, final Object value, final boolean checked, final String elementId, final String labelValue) throws Exception {
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_radio, MdlClass.mdl_js_radio, MdlClass.mdl_js_ripple_effect);
        final StringBuilder sb = new StringBuilder();
        // The label wraps the input and its text span, and elementId serves both as the label's
        // target and as the input's id, so the two agree.
        sb.append(getHtmlBuilder().label_start(globalAttribute, elementId));

        globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_radio__button);//mdl-radio__button
        globalAttribute.id = elementId;

        // Radios built here are never disabled and carry no script.
        boolean disabled = false;
        String script = null;
        sb.append(getHtmlBuilder().radioButton(globalAttribute, name, value, disabled, checked, script));

        globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_radio__label);
        sb.append(getHtmlBuilder().span_start(globalAttribute));
        // labelValue is appended without encoding.
        sb.append(labelValue);
        sb.append(getHtmlBuilder().span_end());

        sb.append(getHtmlBuilder().label_end());
        return sb;
    }

    public StringBuilder checkBox(final String name, final Object value, final boolean checked, final String elementId, final String labelValue) throws Exception {
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_checkbox, MdlClass.mdl_js_checkbox, MdlClass.mdl_js_ripple_effect);
        final StringBuilder sb = new StringBuilder();
        // Same label, input and span layout as radioButton, using the checkbox classes.
        sb.append(getHtmlBuilder().label_start(globalAttribute, elementId));

        globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_checkbox__input);
        globalAttribute.id = elementId;

        boolean disabled = false;
        String script = null;
        // Checkboxes built here are never disabled and carry no script.
        sb.append(getHtmlBuilder().checkBox(globalAttribute, name, value, disabled, checked, script));

        globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_checkbox__label);
        sb.append(getHtmlBuilder().span_start(globalAttribute));
        sb.append(labelValue);
        sb.append(getHtmlBuilder().span_end());

        sb.append(getHtmlBuilder().label_end());
        return sb;
    }

    public String rippleButtonClass(final boolean isTouchDevice) throws Exception {
        // Returns the raised button class set: mdl-button, mdl-js-button and mdl-button--raised.
        return BcStringUtil.toSsv(MdlClass.mdl_button, MdlClass.mdl_js_button, MdlClass.mdl_button__raised).toString();
    }

    public StringBuilder button_start(final String onclickAction, final boolean isClose, final boolean isShowModal) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();

        globalAttribute.clazz = rippleButtonClass(false);
        // isClose adds the plain class close next to the button classes.
        if (isClose) {
            globalAttribute.clazz = getHtmlBuilder().appendClass(globalAttribute.clazz, "close");
        }

        // isShowModal sets the fixed id dialog_button_1, so a page should hold at most one such
        // button for ids to stay unique.
        if (isShowModal) {
            globalAttribute.id = "dialog_button_1";
        }
        StringBuilder sb = new StringBuilder();
        HtmlButtonType buttonType = HtmlButtonType.button;
        // Uses the button type with the given onclick action; the other arguments are fixed as
        // null and false.
        sb.append(getHtmlBuilder().button_start(globalAttribute, buttonType, null, null, false, onclickAction));
        return sb;
    }

    public StringBuilder button(final String text, final String onclickAction, final boolean isClose, final boolean isShowModal) throws Exception {
        // Starts from button_start, then adds the text, the end tag and a line separator.
        final StringBuilder sb = button_start(onclickAction, isClose, isShowModal);

        if (!BcStringUtil.isEmpty(text)) {
            // Only the text is passed through HtmlUtil.encode, and nothing is appended when it is
            // empty.
            sb.append(HtmlUtil.encode(text));
        }

        sb.append(getHtmlBuilder().button_end());
        sb.append(getHtmlBuilder().appLineSep());
        return sb;
    }

    public StringBuilder button(final String text, final String onclickAction) throws Exception {
        return button(text, onclickAction, false, false);
    }

    /**
     * Close buttons carry no onclick action and are marked only by the close class.
     */
    public StringBuilder button_close(final String text) throws Exception {
        final boolean isClose = true;
        final boolean isShowModal = false;
        return button(text, null, isClose, isShowModal);
    }

    /**
     * Modal openers carry no onclick action and are marked only by the dialog_button_1 id.
     */
    public StringBuilder button_showModal(final String text) throws Exception {
        final boolean isClose = false;
        final boolean isShowModal = true;
        return button(text, null, isClose, isShowModal);
    }

    /**
     * Example: red with n50 gives "mdl-color-text--red-50", with red's value taken from its
     * constant name.
     */
    public String colorText(final MdlColor color, final MdlColorNum colorNum) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("mdl-color-text--");
        sb.append(color.value);
        sb.append("-");
        sb.append(colorNum.value);
        return sb.toString();
    }

    public StringBuilder dialog(final CharSequence content) throws Exception {
        final HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // Fixed id dialog_1, so one such dialog per page keeps ids unique.
        globalAttribute.id = "dialog_1";
        globalAttribute.clazz = BcStringUtil.toSsv(MdlClass.mdl_dialog);
        final StringBuilder sb = new StringBuilder();
        sb.append(getHtmlBuilder().dialog_start(globalAttribute));
        BcStringUtil.append(sb, content);
        sb.append(getHtmlBuilder().dialog_end());
        return sb;
    }

    /*
     <dialog class="mdl-dialog">
       <h5 class="mdl-dialog__title">title</h5>
       <div class="mdl-dialog__content">
         <p>
           message1
         </p>
       </div>
       <div class="mdl-dialog__actions">
         <button type="button" class="mdl-button">Agree</button>
         <button type="button" class="mdl-button close">Disagree</button>
       </div>
     </dialog>
     */
    public StringBuilder dialog(final String title, final String msg1, final String actions) throws Exception {
        StringBuilder sb = new StringBuilder();

        // Title and message are encoded, while actions are inserted as given and must already be
        // markup, such as the output of button.
        sb.append(
                new StringBuilder("<h5 class=\"mdl-dialog__title\">").append(HtmlUtil.encode(title)).append("</h5>")
                        .append("\n<div class=\"mdl-dialog__content\">")
                        .append("\n<p>").append(HtmlUtil.encode(msg1)).append("\n</p>")
                        .append("\n</div>")
                        .append("\n<div class=\"mdl-dialog__actions\">")
                        .append("\n").append(actions)
                        .append("\n</div>")
                        .append("\n")
                        .toString()
                );
        // The inner markup is then wrapped by dialog(CharSequence) in the dialog element with id
        // dialog_1.
        sb = dialog(sb);

        return sb;
    }

    public String getDialogScript() throws Exception {
        // Loaded once per instance and cached in dialogScript, and because the instance is a
        // singleton, later calls reuse the same script tag.
        if (dialogScript == null) {
            // The resource name is relative, so Class.getResourceAsStream looks it up in this
            // class's package; new String decodes the bytes with the platform default charset.
            byte[] bytes = BcStreamUtil.readWithClose(getClass().getResourceAsStream("dialog1.js"));
            dialogScript = getHtmlBuilder().script(new String(bytes));
        }
        return dialogScript;
    }

    /**
     * Cache for getDialogScript, null until first use.
     */
    String dialogScript = null;

}
