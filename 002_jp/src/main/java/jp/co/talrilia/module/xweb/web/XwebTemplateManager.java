/*
 * Loads HTML page templates by name through a single shared instance. adminSubWin is read from a
 * classpath resource next to this class; every other name is resolved to a file for the request
 * and read as text. Each successful load is stored in templateMap under its name.
 */
package jp.co.talrilia.module.xweb.web;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

public class XwebTemplateManager {
    public enum Template {
        portfolio("portfolio.html"),
        dashboard("dashboard.html"),
        ;

        public final String fileName;

        Template(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static XwebTemplateManager instance =
            new XwebTemplateManager();

    /**
     * ConcurrentHashMap rejects null values, which is why getTemplate2 stores only non-null
     * templates.
     */
    protected Map<String, String> templateMap = new ConcurrentHashMap<String, String>();


    public static final String gumby_flat = "template_gumby_flat.html";

    public static final String adminSubWin = "templateSubWin";
    public static final String mobile_template_0001 = "mobile_template_0001";
    public static final String test_payment = "template_test_payment.html";

    public static XwebTemplateManager getInstance() {
        return instance;
    }

    public String getTemplate(WbsArgument wcbArg, String templateName) throws Exception {
        // Each call reloads the template through getTemplate3; on this path the map is written to,
        // not read from.
        String template = getTemplate2(wcbArg,templateName);
        return template;
    }

    protected String getTemplate2(WbsArgument wcbArg, String templateName) throws Exception {
        String template = getTemplate3(wcbArg, templateName);
        if (template != null) {
            templateMap.put(templateName, template);
        }
        return template;
    }

    protected String getTemplate3(WbsArgument wcbArg, String templateName) throws Exception {
        String template = null;
        if (templateName.equals(adminSubWin)) {
            // The resource path is relative, so it is looked up in a template folder under this
            // class's package and decoded with BcConstants.charset.
            template = BcStreamUtil.readAsString(getClass().getResourceAsStream("template/templateSubWin.html"), BcConstants.charset);
        } else {
            // Any other name is resolved by WbfwUtil.getFile against the request and then read
            // with XwebUtil.readTextFile.
            File file = WbfwUtil.getFile(wcbArg, templateName);
            // A missing file raises BcObjectNotFoundException, so this branch never returns null.
            if (file == null) {
                throw new BcObjectNotFoundException("templateName=" + templateName);
            }
            template = XwebUtil.readTextFile(file);
        }
        return template;
    }
}
