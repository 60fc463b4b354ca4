/*
 * Boots the web layer at startup: setup reads the web server XML into a default site context and
 * global switches, publishes the container and a new CMC manager through WbsResourceHolder, lets
 * every registered WbfwWebModule set itself up, then turns each YAML file in the site config
 * directory into a site context. Each site context is a clone of the default, indexed by siteId
 * and by server name, and filled from site properties read over a "main" data source session. Site
 * parsing clones siteContextDefault and fetches the container back from WbsResourceHolder, so both
 * must be set first.
 */
package jp.co.talrilia.module.xweb.web;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCloneUtil;
import jp.co.talrilia.base.xml.BcXmlUtil;
import jp.co.talrilia.base.yaml.BsYamlUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.mail.BcMailUtil;
import jp.co.talrilia.module.wbfw.server.XdtsMailHelper;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwWebModule;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.scf.common.ScfAbstractModule;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.script.SrpClosureCompiler;
import jp.co.talrilia.web.dao.WbsvSitePropertyDAO;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.server.WbxxCmcManager;

import org.w3c.dom.Document;

public class XwebWebSetup extends BcLoggableObject {

    /**
     * Call order is fixed: setup1 fills the default context that parseSiteConfig clones, and the
     * container is stored in WbsResourceHolder before setupSiteContext reads it back from there.
     */
    public void setup() throws Exception {
        getLogger().info("XwebWebSetup:strat...");

        AfbApplication application = AfbApplication.getInstance();
        WbsContainer webContainer = new WbsContainer();
        setup1(application, webContainer);
        WbsResourceHolder.getInstance().webContainer = webContainer;

        WbxxCmcManager cmcManager = new WbxxCmcManager();
        WbsResourceHolder.getInstance().cmcManager = cmcManager;

        ScfServerContainer serverContainer = ScfServerContainer.getInstance();
        // Walks column 0 of the server container's module table; only modules whose class is
        // WbfwWebModule or a subclass get setupWebModule, and the cast to ScfAbstractModule
        // expects every row to hold one.
        for (int i = 0; i < serverContainer.tableModel.getRowCount(); i++) {
            ScfAbstractModule module = (ScfAbstractModule) serverContainer.tableModel.getValueAt(i, 0);
            if (WbfwWebModule.class.isAssignableFrom(module.getClass())) {
                WbfwWebModule webModule = (WbfwWebModule) module;
                webModule.setupWebModule();
            }
        }

        setupSiteContext();
    }

    /**
     * Reads the web server XML, failing when the file is missing, fills the default site context
     * that each site later clones, then applies the mail delivery switch.
     */
    protected void setup1(AfbApplication application, WbsContainer webContainer) throws Exception {
        // configPath
        String configPath = application.toReal(WbfwConstants.FP_web_server_xml);
        getLogger().debug("configPath=" + configPath);
        File file = new File(configPath);
        BcFileUtil.notEexistsException(file);

        // dom
        Document webConfigDom = BcXmlUtil.createDocument(file);

        WbsSiteContext siteContext = new WbsSiteContext();
        // siteContextDefault
        webContainer.siteContextDefault = siteContext;
        String tmpStr = BcXmlUtil.getTextValue(webConfigDom, "sessionTimeout");
        // -1 is the fallback handed to the parser for text that is absent or not a number.
        siteContext.sessionTimeout = BcNumberUtil.parseInt(tmpStr, -1);
        // sessionValidationInterval
        tmpStr = BcXmlUtil.getTextValue(webConfigDom, "sessionValidationInterval");
        siteContext.sessionValidationInterval = BcNumberUtil.parseInt(tmpStr, -1);
        // Zero or less, including the -1 fallback, aborts startup with the value in the message.
        if (siteContext.sessionValidationInterval <= 0) {
            throw new Exception("sessionValidationInterval=" + siteContext.sessionValidationInterval);
        }
        // closureCompile
        tmpStr = BcXmlUtil.getTextValue(webConfigDom, "closureCompile");
        // Boolean.parseBoolean is true only for the text true in any letter case, so a missing
        // element turns compilation off.
        SrpClosureCompiler.getInstance().setEnabled(Boolean.parseBoolean(tmpStr));

        mailDelivery(application, webContainer);

    }

    /**
     * Parses only the YAML files in the site config directory; listFiles returns them in no fixed
     * order, so which file wins a shared server name is not set by file name.
     */
    protected void setupSiteContext() throws Exception {
        AfbApplication application = AfbApplication.getInstance();
        WbsContainer webContainer = WbsResourceHolder.getInstance().webContainer;
        String dirStr = application.toReal(WbfwConstants.DIR_siteConfig);
        getLogger().info("setupSite:dirStr=" + dirStr);
        File dir = new File(dirStr);
        BcFileUtil.notEexistsException(dir);

        for (File file : dir.listFiles()) {
            if (BsYamlUtil.isYamlFile(file)) {
                parseSiteConfig(webContainer, file);
            }
        }
    }

    protected void parseSiteConfig(WbsContainer webContainer, File file) throws Exception {
        getLogger().info("");
        getLogger().info("file=" + file.getPath());

        Map<String, Object> rootMap = (Map<String, Object>) BsYamlUtil.load(file);
        // Cloning gives each site its own copy of the defaults, such as sessionTimeout, before
        // site values are written.
        WbsSiteContext siteContext = BcCloneUtil.createClone(webContainer.siteContextDefault);

        // siteId must be an integer in the YAML or the cast fails; a missing dataSourceName
        // becomes the text null through String.valueOf.
        siteContext.siteId = (Integer) rootMap.get(WbxConstants.SitePropertyKey.siteId.key);
        siteContext.dataSourceName = String.valueOf(rootMap.get(WbxConstants.SitePropertyKey.dataSourceName.key));
        getLogger().info(
                "siteId=" + siteContext.siteId + " dataSourceName=" + siteContext.dataSourceName
        );

        // resourcePath must be present as a list; each entry is resolved through toReal and kept
        // in order.
        @SuppressWarnings("unchecked") List<String> resourcePathList = (List<String>) rootMap.get("resourcePath");
        for (String resourcePath : resourcePathList) {
            File resourceDir = new File(AfbApplication.getInstance().toReal(resourcePath));
            siteContext.resourceDirList.add(resourceDir);
        }

        // A siteId repeated across files aborts setup; the check runs before registration, so the
        // earlier file's context stays in the map.
        if (webContainer.siteIdMap.containsKey(siteContext.siteId)) {
            String msg = "サイトIDが重複しています。siteId=" + siteContext.siteId;
            throw new Exception(msg);
        }
        webContainer.siteIdMap.put(siteContext.siteId, siteContext);

        // server may be one string or a list of strings; any other value, or none, registers no
        // server names for this site.
        Object serverTmp = rootMap.get("server");
        List<String> serverList = new ArrayList<>();
        if (serverTmp instanceof String) {
            serverList.add((String) serverTmp);
        } else if (serverTmp instanceof List) {
            @SuppressWarnings("unchecked") List<String> tempList = (List<String>) serverTmp;
            serverList.addAll(tempList);
        }

        for (String server : serverList) {
            getLogger().info("server=" + server);
            // A server name already claimed by an earlier file is reassigned to this site with a
            // warning, so the last file parsed wins.
            if (webContainer.serverNameMap.containsKey(server)) {
                getLogger().warning("上書きします。server=" + server);
            }
            webContainer.serverNameMap.put(server, siteContext);
        }

        // Site properties come from the data source named main, not from dataSourceName;
        // try-with-resources closes the session even when the lookup throws.
        try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().createSession("main", this)) {
            siteContext.propertyMap = WbsvSitePropertyDAO.getInstance().getMap(dtsSession, siteContext.siteId);
        } catch (Exception e) {
            throw e;
        }
        setPropertyMap(siteContext, siteContext.propertyMap);
    }

    /**
     * Stores the property map on the site context, copies the SMTP keys into a fresh Properties
     * object, then reads mail sender, site text and theme values straight from the map, where a
     * missing key leaves the field null.
     */
    public void setPropertyMap(WbsSiteContext siteContext, Map<String, String> propertyMap) throws Exception {
        siteContext.propertyMap = propertyMap;
        // A new Properties object on each call, so SMTP keys absent from this map do not linger
        // from an earlier one.
        siteContext.smptProperties = new Properties();
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_host.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_port.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_auth.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_starttls_enable.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_ssl_protocols.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_ssl_trust.key);
        copy(propertyMap, siteContext.smptProperties, BcMailUtil.MailProperty.mail_smtp_timeout.key);
        siteContext.mailSenderUserName = propertyMap.get(WbxConstants.SitePropertyKey.mailSenderUserName.key);
        siteContext.mailSenderPassword = propertyMap.get(WbxConstants.SitePropertyKey.mailSenderPassword.key);
        siteContext.mailSenderAddress = propertyMap.get(WbxConstants.SitePropertyKey.mailSenderAddress.key);
        siteContext.mailSenderPersonal = propertyMap.get(WbxConstants.SitePropertyKey.mailSenderPersonal.key);
        siteContext.mailDestination = propertyMap.get(WbxConstants.SitePropertyKey.mailDestination.key);
        siteContext.mailSubjectPrefix = propertyMap.get(WbxConstants.SitePropertyKey.mailSubjectPrefix.key);

        siteContext.siteName = propertyMap.get(WbxConstants.SitePropertyKey.siteName.key);
        siteContext.catchphrase = propertyMap.get(WbxConstants.SitePropertyKey.catchphrase.key);
        siteContext.copyright = propertyMap.get(WbxConstants.SitePropertyKey.copyright.key);
        siteContext.homePath = propertyMap.get(WbxConstants.SitePropertyKey.homePath.key);
        getLogger().info("siteName=" + siteContext.siteName + " copyright=" + siteContext.copyright + " homePath=" + siteContext.homePath);

        siteContext.theme = propertyMap.get(WbxConstants.SitePropertyKey.theme.key);
    }

    /**
     * Copies one entry only when its value is non-null and logs a warning otherwise; Properties,
     * being a Hashtable, throws on a null value.
     */
    public void copy(@SuppressWarnings("rawtypes") Map map1, @SuppressWarnings("rawtypes") Map map2, Object key) throws Exception {
        Object value = map1.get(key);
        if (value != null) {
            map2.put(key, value);
        } else {
            getLogger().warning("key=" + key + " value=" + value);
        }
    }

    /**
     * Reads the enabled element of the mail delivery XML, failing when the file is missing, and
     * switches the mail helper on only for the text true.
     */
    protected void mailDelivery(AfbApplication application, WbsContainer webContainer) throws Exception {
        // configPath
        String configPath = application.toReal(WbfwConstants.FP_mail_delivery_xml);
        getLogger().debug("configPath=" + configPath);
        File file = new File(configPath);
        BcFileUtil.notEexistsException(file);

        // dom
        Document webConfigDom = BcXmlUtil.createDocument(file);

        String tmpStr = BcXmlUtil.getTextValue(webConfigDom, "enabled");
        XdtsMailHelper.getInstance().setEnabled(Boolean.parseBoolean(tmpStr));
    }

}
