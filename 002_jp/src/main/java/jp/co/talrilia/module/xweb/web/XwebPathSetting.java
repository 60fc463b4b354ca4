/*
 * Builds lists of the fully qualified names of the nested Method classes of the site's WCBs, which
 * XwebMainServlet's constructor passes one by one to XwebUtil.putToMap. Each group method appends
 * its names to the list it is given. getAll and getDbTool each start from a fresh ArrayList and
 * call the groups in a fixed order. getAll yields 51 names from all six groups; getDbTool yields
 * 7, leaving out setCommon3 and setOther. Because the groups are protected and fill a caller's
 * list, a subclass can change one group without touching the assembly methods.
 */
package jp.co.talrilia.module.xweb.web;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.assembler.wbs.AsemCsvDiffWCB;
import jp.co.talrilia.assembler.wbs.AsemMenuWCB;
import jp.co.talrilia.assembler.wbs.AsemTextSummarizeWCB;
import jp.co.talrilia.module.conp.wcb.ConpTestWCB;
import jp.co.talrilia.module.matching.wcb.MatcHomeWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AboutWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AdministrationWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ArticleListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AttendanceCalendarWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AttendanceFormWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1CouponWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1CustomerWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1DestinationWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1EditorFormWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1EditorJsHelperWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1FriendIntroductionWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ImageWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1LoginWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MailAdrrssChange1WCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MailAdrrssChange2WCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MailDeliveryWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseFormWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseMenuWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MessageListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MessageWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1MyPageWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordChangeWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordReset1WCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordReset2WCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PaymentWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PersonBasicFormWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PersonProfileListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PersonProfileWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1PersonalIdentificationWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ShopListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ShopWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1SignageWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1SitemapWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1SkillFormWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1SkillListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1SurveyWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1TemporaryRegistrationWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1TestWCB;
import jp.co.talrilia.module.xdts.web.XdtsDataSourceWCB;
import jp.co.talrilia.module.xdts.web.XdtsDataViewMenuWCB;
import jp.co.talrilia.module.xdts.web.XdtsDataViewWCB;
import jp.co.talrilia.module.xfil.web.XfilFileListWCB;

class XwebPathSetting  {

    /**
     * Holds only the error pages; both getAll and getDbTool call it first, so the error Method
     * class heads each list.
     */
    protected void setCommon1(List<String> list) throws Exception {
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB.Method.class.getName());
    }

    /**
     * About and sitemap pages, shared by both lists.
     */
    protected void setCommon2(List<String> list) throws Exception {
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1AboutWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1SitemapWCB.Method.class.getName());
    }

    /**
     * Twelve account screens covering login, temporary registration, my page, administration,
     * personal data, identification, password and mail address change, password reset and
     * destination; only getAll calls this group.
     */
    protected void setCommon3(List<String> list) throws Exception {
        //----------------------------------------
        // Wbs1ログイン
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1LoginWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1TemporaryRegistrationWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MyPageWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1AdministrationWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PersonBasicFormWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PersonalIdentificationWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordChangeWCB.Method.class.getName());
        // The two mail address change steps are separate WCBs, and each one is registered on its
        // own, as are the two password reset steps below.
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MailAdrrssChange1WCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MailAdrrssChange2WCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordReset1WCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PasswordReset2WCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1DestinationWCB.Method.class.getName());
    }

    /**
     * DBツール用のクラス名リストを取得する.
     * <p>
     * @throws Exception
     */
    public List<String> getDbTool() throws Exception {
        // Each call builds a new list, so a caller may modify the result without affecting later
        // calls.
        List<String> list = new ArrayList<>();
        setCommon1(list);
        setCommon2(list);
        setDbTool(list);
        // movieFiler adds the file list WCB, so the database tool list also carries file listing.
        movieFiler(list);
        return list;
    }

    /**
     * 全てのクラス名リストを取得する.
     * <p>
     * @throws Exception
     */
    public List<String> getAll() throws Exception {
        // The order of the group calls here is the order in which the servlet registers the names
        // at construction.
        List<String> list = new ArrayList<>();
        setCommon1(list);
        setCommon2(list);
        // setCommon3 and setOther are called only here, which is what separates getAll from
        // getDbTool.
        setCommon3(list);
        setDbTool(list);
        movieFiler(list);
        setOther(list);
        return list;
    }

    /**
     * Data source screens. Both getDbTool and getAll include them.
     */
    protected void setDbTool(List<String> list) throws Exception {
        //----------------------------------------
        // データソーステーブル
        //----------------------------------------
        list.add(XdtsDataSourceWCB.Method.class.getName());
        // The data view menu and data view screens follow the data source screen; all three are in
        // both lists.
        list.add(XdtsDataViewMenuWCB.Method.class.getName());
        list.add(XdtsDataViewWCB.Method.class.getName());
    }

    /**
     * Adds the single file list Method class; both getDbTool and getAll call it.
     */
    protected void movieFiler(List<String> list) throws Exception {
        //----------------------------------------
        // ファイルリスト
        //----------------------------------------
        list.add(XfilFileListWCB.Method.class.getName());
    }

    /**
     * The largest group, with thirty-two names covering messaging, mail delivery, assembler tools,
     * shops, recruitment, articles, attendance, the image test, the editor helper, matching, the
     * remaining wbs1 screens and ConpTest; only getAll calls it.
     */
    protected void setOther(List<String> list) throws Exception {
        //----------------------------------------
        // メッセージ
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MessageListWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MessageWCB.Method.class.getName());

        //----------------------------------------
        // メルマガ配信
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MailDeliveryWCB.Method.class.getName());

        //----------------------------------------
        // アセンブラー
        //----------------------------------------
        list.add(jp.co.talrilia.assembler.wbs.AsemMenuWCB.Method.class.getName());
        // Together with the menu above, the assembler section registers three tools: menu, text
        // summarising and CSV diff.
        list.add(jp.co.talrilia.assembler.wbs.AsemTextSummarizeWCB.Method.class.getName());
        list.add(jp.co.talrilia.assembler.wbs.AsemCsvDiffWCB.Method.class.getName());

        //----------------------------------------
        // 店舗
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1ShopListWCB.Method.class.getName());
        // Shop list and shop detail are registered as a pair.
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1ShopWCB.Method.class.getName());

        //----------------------------------------
        // 採用
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentListWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentWCB.Method.class.getName());
        // The person profile list sits in the recruitment section, while the person profile screen
        // itself is added with the unheaded entries further down.
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PersonProfileListWCB.Method.class.getName());

        //----------------------------------------
        // Wbs1の設定
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1ArticleListWCB.Method.class.getName());
        // Article list and editor form make up the wbs1 settings section.
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1EditorFormWCB.Method.class.getName());

        //----------------------------------------
        // 勤怠カレンダー
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1AttendanceCalendarWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1AttendanceFormWCB.Method.class.getName());

        //----------------------------------------
        // イメージテスト
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1ImageWCB.Method.class.getName());

        //----------------------------------------
        // Wbs1EditorJsHelper
        //----------------------------------------
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1EditorJsHelperWCB.Method.class.getName());

        //----------------------------------------
        // マッチング
        //----------------------------------------
        list.add(jp.co.talrilia.module.matching.wcb.MatcHomeWCB.Method.class.getName());

        // The fourteen entries from here to the end sit under no section heading and are appended
        // after the matching home screen.
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PersonProfileWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1SurveyWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1FriendIntroductionWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1SkillListWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1SkillFormWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseListWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseFormWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1MarchandiseMenuWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1PaymentWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1SignageWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1CustomerWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1CouponWCB.Method.class.getName());
        list.add(jp.co.talrilia.module.wbs1.wcb.Wbs1TestWCB.Method.class.getName());
        // ConpTestWCB is the only entry from the conp package and is the last name in the getAll
        // list.
        list.add(jp.co.talrilia.module.conp.wcb.ConpTestWCB.Method.class.getName());
    }
}
