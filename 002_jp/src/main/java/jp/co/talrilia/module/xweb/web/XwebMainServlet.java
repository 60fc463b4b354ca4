/*
 * Front servlet for the xweb site. On construction it registers the WCB class names from
 * XwebPathSetting.getAll into the default site context's servlet path map, and httpTrans then logs
 * each request and routes it. Routing tries, in order: the root path forwarded to homePath, the
 * fixed ImageMenu paths handled by imageProc, an exact or first-element match in the path map
 * invoked by class and method name, and finally the base servlet. The error hooks store the
 * throwable on the request before forwarding to the error page, so a second failure is caught by
 * isThrowableLoop and written as a plain page.
 */
package jp.co.talrilia.module.xweb.web;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BsSharedObjectManager;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.module.wbfw.common.WbSessionTimeoutException;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbfw.server.XdtsMailHelper;
import jp.co.talrilia.module.wbs1.model.Wbs1Access;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB;
import jp.co.talrilia.module.wbs1.wcb.X_Wbs1ImageListWCB;
import jp.co.talrilia.module.xweb.common.WbxAccessLoggerImpl;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.servlet.WbsMainServlet;

public class XwebMainServlet extends WbsMainServlet {

    private static final long serialVersionUID = -3436012240721836043L;

    /**
     * Image pages served outside the path map. path is built by XwebUtil.createPath from the
     * constant, headTitle titles the page, and subDir names a folder under the data directory for
     * the directory-based menu.
     */
    public static enum ImageMenu implements WbxPath {
        image1("image1", "画像１", "image1"),
        gomatachi("gomatachi", "ゴマ達", "gomatachi"),
        ;

        public final String path;
        public final String headTitle;
        public final String subDir;

        private ImageMenu(String path, String headTitle, String subDir) {
            this.path = XwebUtil.createPath(this, path);
            this.headTitle = headTitle;
            this.subDir = subDir;
        }

        @Override
        public String getClassName() {
            return XwebMainServlet.class.getName();
        }

        @Override
        public String getMethodName() {
            // The constant's name, e.g. "gomatachi"; imageProc also uses it as the key of the
            // shared WCB instance.
            return name();
        }

        @Override
        public String getPath() {
            return path;
        }
    }

    /**
     * One logger per servlet instance; httpTrans records every request with it before any routing.
     */
    WbxAccessLoggerImpl accessLogger = new WbxAccessLoggerImpl();

    /**
     * コンストラクタ
     * <p>
     *
     * @throws Exception
     */
    public XwebMainServlet() throws Exception {
        // Runs once per servlet instance and fills the default path map; requests reaching
        // httpTrans later look up their handlers in that same map.
        WbsSiteContext siteContextDefault = WbsResourceHolder.getInstance()
                .webContainer.getSiteContextDefault();
        Map<String, RmiMethodContext> servletPathMap = siteContextDefault.servletPathMap;
        XwebPathSetting setting = new XwebPathSetting();
        List<String> list = setting.getAll();
        for (String className : list) {
            XwebUtil.putToMap(className, servletPathMap);
        }
    }

    @Override
    public void httpTrans(WbsArgument wcbArg) throws Exception {
        HttpServletRequest httpReq = wcbArg.getRequest();

        Wbs1Access access = XwebUtil.createAccessLog(wcbArg);
        // Logged before routing, so root, image, mapped and unmatched requests are all recorded.
        accessLogger.log(access);

        // For the root path, an empty homePath is raised as an exception instead of being
        // forwarded.
        if ("/".equals(httpReq.getServletPath())) {
            WbsSiteContext siteContext = wcbArg.getSiteContext();
            if (BcStringUtil.isEmpty(siteContext.homePath)) {
                throw new Exception("homePath=" + siteContext.homePath);
            }
            XwebUtil.forward(wcbArg, siteContext.homePath);
        } else {
            // Image menus are matched before the path map, so a mapped entry with the same path is
            // never reached.
            for (ImageMenu imageMenu : ImageMenu.values()) {
                if (imageMenu.getPath().equals(httpReq.getServletPath())) {
                    imageProc(wcbArg, imageMenu);
                    return;
                }
            }
            WbsSiteContext siteContextDefault = WbsResourceHolder.getInstance()
                    .webContainer.getSiteContextDefault();
            // The exact servlet path is tried first; the fallback below runs only on a miss.
            wcbArg.methodContext = siteContextDefault.servletPathMap.get(wcbArg.servletPath);
            // A path below a registered one (e.g. "/hls/1/12/index.m3u8") goes to the handler of its
            // first path element.
            if (wcbArg.methodContext == null) {
                wcbArg.methodContext = siteContextDefault.servletPathMap.get("/" + WbfwUtil.getServletPath(httpReq));
            }
            if (wcbArg.methodContext != null) {
                WbfwUtil.invoke(wcbArg.methodContext.className, wcbArg.methodContext.methodName,
                        wcbArg);
            } else {
                // A path with no handler in either lookup goes to the base class handling.
                super.httpTrans(wcbArg);
            }
        }
    }

    @Override
    protected void fileList(WbsArgument wcbArg, File file) throws Exception {
        // The file argument is ignored; a new XwebFileManagerWCB builds the listing from the
        // request alone.
        XwebFileManagerWCB fileManagerWCB = new XwebFileManagerWCB();
        fileManagerWCB.file(wcbArg);
    }

    @Override
    protected void notFound(WbsArgument wcbArg) throws Exception {
        Object notFound = wcbArg.getRequest().getAttribute(WbfwConstants.RequestAttributeKey.notFound.name());
        // With no notFound attribute, the request is forwarded to the error WCB's notFound page;
        // otherwise the attribute is logged and the base class handles it.
        if (notFound == null) {
            wcbArg.getRequest().setAttribute(WbfwConstants.RequestAttributeKey.notFound.name(), null);
            String path = XwebUtil.toContextPath(Wbs1ErrorWCB.Method.notFound);
            XwebUtil.forward(wcbArg, path);
        } else {
            BcLogUtil.warning("notFound=" + notFound);
            super.notFound(wcbArg);
        }
    }

    @Override
    public void sessionTimeoutOccurred(WbsArgument wcbArg, WbSessionTimeoutException e) throws Exception {
        if (isThrowableLoop(wcbArg, e)) {
            return;
        }
        // Storing the exception before forwarding lets isThrowableLoop recognise a failure that
        // happens while the error page itself runs.
        wcbArg.getRequest().setAttribute(WbfwConstants.RequestAttributeKey.throwable.name(), e);
        String path = XwebUtil.toContextPath(Wbs1ErrorWCB.Method.error);
        XwebUtil.forward(wcbArg, path);
    }

    /**
     * 例外発生時(WbExceptionHandler実装用メソッド).
     * <p>
     * @param throwable 例外
     * @throws Exception
     */
    @Override
    public void exceptionOccurred(WbsArgument wcbArg, Throwable throwable) throws Exception {
        if (isThrowableLoop(wcbArg, throwable)) {
            return;
        }
        getLogger().error(throwable);
        // The 500 status is sent before forwarding to the error page, and the web master mail is
        // queued last, after the forward returns.
        wcbArg.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, throwable.getMessage());
        wcbArg.getRequest().setAttribute(WbfwConstants.RequestAttributeKey.throwable.name(), throwable);
        getLogger().error(BcLogUtil.convertMessage(throwable));
        String path = XwebUtil.toContextPath(Wbs1ErrorWCB.Method.error);
        XwebUtil.forward(wcbArg, path);

        XdtsMailHelper.getInstance().addMailToWebMaster(wcbArg.getSiteContext(),
                "Error", BcLogUtil.convertMessage(throwable));
    }

    /**
     * 例外ループの場合は、処理を中断.
     * <p>
     * @param wcbArg
     * @param throwable
     * @return 例外ループの場合true
     * @throws Exception
     */
    public boolean isThrowableLoop(WbsArgument wcbArg, Throwable throwable) throws Exception {
        // A throwable already stored on this request means this is a second exception for it. Then
        // a page is built from htmlTemplateSimple with the escaped message and written directly, the
        // web master is mailed the stack trace, and true is returned.
        Throwable throwablePre = (Throwable) wcbArg.getRequest().getAttribute(WbfwConstants.RequestAttributeKey.throwable.name());

        if (throwablePre == null) {
            return false;
        }
        getLogger().error("========== 例外ループ ==========】");
        getLogger().error(BcLogUtil.convertMessage(throwable));
        String content = BcLogUtil.convertMessage(throwable);
        String html = WbxConstants.htmlTemplateSimple;
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.headTitle.value, "例外ループ");
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, HtmlUtil.encode(throwable.getMessage()));
        // The HTML is written directly instead of forwarded, so the error WCB is not invoked again
        // for this request.
        WbfwUtil.outputHtml(wcbArg, html.toString());

        XdtsMailHelper.getInstance().addMailToWebMaster(wcbArg.getSiteContext(),
                "例外ループ", content.toString());
        return true;
    }

    @Override
    protected void defaultPage(WbsArgument wcbArg) throws Exception {
        // Serves index.html as resolved by WbfwUtil.getFile for this request.
        File file = WbfwUtil.getFile(wcbArg, "index.html");
        fileOutput(wcbArg, file);
    }

    protected void imageProc(WbsArgument wcbArg, ImageMenu imageMenu) throws Exception {
        getLogger().debug("imageProc" + ":"
                + "imageMenu=" + imageMenu);
        // Each menu's WCB is built on first use and kept in BsSharedObjectManager under the
        // constant's name, so later requests reuse the same instance together with the head title
        // and directory it was given.
        Object wcbInstance = BsSharedObjectManager.getInstance().get(imageMenu.name());
        getLogger().debug("#1" + " " + "wcbInstance=" + wcbInstance);
        if (wcbInstance == null) {
            if (imageMenu.equals(ImageMenu.image1)) {
                // image1 uses the database-backed InnerImageWCB.
                X_Wbs1ImageListWCB imageWCB = new InnerImageWCB();
                imageWCB.setHeadTitle(imageMenu.headTitle);
                wcbInstance = imageWCB;
            } else if (imageMenu.equals(ImageMenu.gomatachi)) {
                X_Wbs1ImageListWCB imageWCB = new X_Wbs1ImageListWCB();
                // gomatachi reads its images from a directory: DIR_data followed by subDir
                // "gomatachi", turned into a real path by AfbApplication.toReal.
                String tmpPath = AfbApplication.getInstance().toReal(AfbConstants.DIR_data + imageMenu.subDir);
                imageWCB.setHeadTitle(imageMenu.headTitle);
                imageWCB.setDir(new File(tmpPath));
                wcbInstance = imageWCB;
            }
            BsSharedObjectManager.getInstance().put(imageMenu.name(), wcbInstance);
        }
        getLogger().debug("#2" + " " + "wcbInstance=" + wcbInstance);
        // Both kinds of WCB are driven through the imageList method named by
        // X_Wbs1ImageListWCB.Method.
        WbfwUtil.invoke(wcbInstance, X_Wbs1ImageListWCB.Method.imageList.name(), wcbArg);
    }
}
