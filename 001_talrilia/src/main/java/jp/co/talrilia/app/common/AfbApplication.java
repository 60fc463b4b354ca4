/*
 * Holds the single process-wide application state and drives startup. A launcher calls start, or
 * startForServlet in a servlet container; either one resolves the application directory, attaches
 * the log file, adds library folders to the class path, loads the boot configuration (from a
 * BOOT-CONFIG folder or from an archive on the class path), and hands it to
 * AfbApplicationSetupProxy. toReal turns virtual paths such as "${APP}log/" into real paths, using
 * the directories that setAppDirectry sets, so the app directory must be set before any path is
 * resolved. With doWait, start locks a monitor before setup and syncs after it, and exit unlocks
 * it.
 */
package jp.co.talrilia.app.common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.talrilia.awt.AwtImageHelper;
import jp.co.talrilia.awt.AwtImageUtil;
import jp.co.talrilia.base.charset.BcCharsetNames;
import jp.co.talrilia.base.charset.BcUtf8Util;
import jp.co.talrilia.base.core.BcJavaConstants;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.runtime.BcRuntimeContext;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.base.util.BcArgumentUtil;
import jp.co.talrilia.base.util.BcCipherUtil;
import jp.co.talrilia.base.xml.BcXmlUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * AfbApplication.
 */
public class AfbApplication extends BcLoggableObject implements Serializable {
    private static final long serialVersionUID = -3388841829444427001L;

    /**
     * The holder class is only initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even when several threads call at the same
     * time.
     */
    private static final class SingletonHolder {
        private static final AfbApplication instance = new AfbApplication();
    }

    /**
     * This is static, so it is filled by the static block further down when the class loads,
     * before any instance exists.
     */
    private static BcRuntimeContext runtimeContext = new BcRuntimeContext();

    /**
     * Raw command-line arguments, kept so later steps such as start_L2 can read options like
     * -bootConfig.
     */
    private String[] mainArgs;

    /**
     * Process exit code. start_L2 sets OK at entry, and it is overwritten on a failed lock (11),
     * on an exception (NG), or by exit.
     */
    private int exitCode;

    private BcMonitor monitor = new BcMonitor();

    private File appDir;

    private File logDir;

    private File tempDir;

    private File commonDir;

    /**
     * Raw -configDir value, put verbatim in place of ${CONFIG_DIR}; "/etc/app" with
     * "${CONFIG_DIR}general.xml" gives "/etc/appgeneral.xml", so the value needs its own trailing
     * separator.
     */
    private String configDirStr;

    /**
     * Parsed boot config; it stays null if no source is found, or if bootEnabled is false and no
     * -bootConfig argument is given.
     */
    private Document bootConfig;

    private Document generalConfigDom;

    private AfbApplicationContext appContext = new AfbApplicationContext();

    private Locale locale;

    /** properties. */
    public Properties properties = new Properties();

    /** applicationEventHandlerList. */
    public List<AfbApplicationEventHandler> applicationEventHandlerList =
            new ArrayList<AfbApplicationEventHandler>();

    /**
     * Extra token-to-text replacements that toReal applies after the built-in tokens; callers fill
     * it through getFileAliasMap.
     */
    private Map<String, String> fileAliasMap = new HashMap<String, String>();

    /** bootEnabled. */
    public boolean bootEnabled = true;

    /** lockFileName. */
    public String lockFileName = ".lock";

    /** logFileName. */
    public String logFileName = "general.log";

    /** setupClass. */
    public Class setupClass;

    /** デバッグ実行中か否か. */
    public boolean isDebug;

    /**
     * Getting the shutdown manager here forces its singleton to be created together with the
     * application.
     */
    private AfbApplication() {
        @SuppressWarnings("unused") // 関連するシングルトンの初期化を行う際に必要.
        AfbShutdownManager shutdownManager = AfbShutdownManager.getInstance();

        // デフォルトのロケールを指定
        setLocale(Locale.getDefault());
    }

    /**
     * シングルトンインスタンスを取得します.
     * 
     * @return インスタンス
     */
    public static AfbApplication getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * BcRuntimeContextを返します.
     * 
     * @return context
     */
    public BcRuntimeContext getRuntimeContext() {
        return runtimeContext;
    }

    /**
     * mainArgumentsを返します.
     * 
     * @return mainArgs
     */
    public String[] getMainArguments() {
        return mainArgs;
    }

    /**
     * 起動(main)のmainArgsを設定します.
     * 
     * @param mainArgs mainArgs
     * @throws Exception Exception
     */
    public void setMainArguments(String[] mainArgs) throws Exception {
        // The app directory is settled first, because toReal and the lock file both depend on it.
        this.mainArgs = mainArgs;

        // 1.引数の-appDirがあるか
        String appDirStr = BcArgumentUtil.getArgumentValue(mainArgs, "-appDir");
        // Precedence: an explicit -appDir wins; otherwise the directory is derived from where the
        // code was started.
        if (BcStringUtil.isEmpty(appDirStr)) {
            // 2.auto

            File appDirWk = null;
            // アプリケーションの場所
            URL startJarUrl = BcRuntimeUtil.getStartJarUrl();
            getLogger().info("startJarUrl=" + startJarUrl);
            // A null URL means the code did not start from a jar (for example, from class
            // folders), so the JVM user directory is used.
            if (startJarUrl == null) {
                appDirWk = BcRuntimeUtil.getUserDir();
            } else {
                // jar
                File jarFile = new File(startJarUrl.toURI());
                // The jar is taken to sit one level below the app directory:
                // /opt/app/bin/start.jar gives /opt/app.
                appDirWk = jarFile.getParentFile().getParentFile();
            }
            setAppDirectry(appDirWk);
        } else {
            setAppDirectry(new File(appDirStr));
        }

        configDirStr = BcArgumentUtil.getArgumentValue(mainArgs, "-configDir");
        String argValue = BcArgumentUtil.getArgumentValue(mainArgs, "-runMode");
        // A missing or unparsable -runMode leads to -1, the fallback passed to parseInt.
        appContext.runMode = BcNumberUtil.parseInt(argValue, -1);
    }

    /**
     * 終了コードを返します.
     * 
     * @return exitCode
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * 終了コードを設定します.
     * 
     * @param exitCode exitCode
     */
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * アプリケーションのディレクトリを返します.
     * 
     * @return アプリケーションのディレクトリ
     */
    public File getAppDirectry() {
        return appDir;
    }

    /**
     * アプリケーションのディレクトリを設定します.
     * 
     * @param appDir アプリケーションのディレクトリ
     * @throws Exception Exception
     */
    public void setAppDirectry(File appDir) throws Exception {
        // This logs the path as given, before it is made absolute.
        getLogger().info("appDir=" + appDir.getPath());
        // H2 refuses a database path relative to the working directory, so the folder is kept absolute.
        this.appDir = appDir.getAbsoluteFile();

        // The log and temp directories are derived through toReal right after appDir is assigned,
        // so they follow every change of the app directory.
        logDir = new File(toReal("${APP}log/"));
        tempDir = new File(toReal("${APP}temp/"));
        commonDir = null;
        // The common directory is the sibling "common" of the app directory (/opt/app gives
        // /opt/common); it stays null when the app directory is a filesystem root.
        if (this.appDir.getParentFile() != null) {
            commonDir = new File(this.appDir.getParentFile(), "common");
        }
    }

    /**
     * commonディレクトリを返します.
     * 
     * @return commonディレクトリ
     */
    public File getCommonDirectry() {
        return commonDir;
    }

    /**
     * ログファイルのディレクトリを返します.
     * 
     * @return ログファイルのディレクトリ
     */
    public File getLogDir() {
        return logDir;
    }

    /**
     * テンポラリファイルのディレクトリを返します.
     * 
     * @return テンポラリファイルのディレクトリ
     */
    public File getTempDir() {
        return tempDir;
    }

    /**
     * AfbApplicationContextを返します.
     * 
     * @return AfbApplicationContext
     */
    public AfbApplicationContext getApplicationContext() {
        return appContext;
    }

    /**
     * 仮想パスを実パスに変換します.
     * 
     * @param vPath 仮想パス
     * @return 実パス
     * @throws Exception Exception
     */
    public String toReal(String vPath) throws Exception {
        // The compound tokens are rewritten into ${APP}-based text before ${APP} is expanded, so
        // they resolve in one pass. For example "${DATA_DIR}x.db" becomes "${APP}data/x.db", then
        // "/opt/app/data/x.db". When the app or common directory is null, ${APP} or ${COMMON}
        // stays in the result literally. vPath is wrapped first: BcStringUtil.replace on a String returns
        // a String, as its many callers take it.
        StringBuilder sb = BcStringUtil.replace(new StringBuilder(vPath), "${DATA_DIR}", "${APP}data/");
        // ${OS_TYPE} becomes the code of the detected OS type, so one virtual path can select a
        // folder for each platform.
        sb = BcStringUtil.replace(sb, "${OS_TYPE}", BcRuntimeUtil.getOsType().code);
        // Without -configDir, ${CONFIG_DIR} becomes ${APP}config/, which is then expanded together
        // with every other ${APP} below.
        if (BcStringUtil.isEmpty(configDirStr)) {
            sb = BcStringUtil.replace(sb, "${CONFIG_DIR}", "${APP}config/");
        } else {
            sb = BcStringUtil.replace(sb, "${CONFIG_DIR}", configDirStr);
        }
        sb = BcStringUtil.replace(sb, "${TEMP_DIR}", "${APP}temp/");

        // With no app directory yet, no ${APP}, ${COMMON} or temp replacement takes place, and
        // those tokens remain in the returned text.
        if (getAppDirectry() != null) {
            sb = BcStringUtil.replace(sb, "${APP}", BcFileUtil.toDirectoryPath(getAppDirectry()));
            if (getCommonDirectry() != null) {
                sb = BcStringUtil.replace(sb, "${COMMON}", BcFileUtil.toDirectoryPath(getCommonDirectry()));
            }
            if (getTempDir() != null) {
                sb = BcStringUtil.replace(sb, "${APP}temp/", BcFileUtil.toDirectoryPath(getTempDir()));
            }
        }

        // The aliases run last, so they can rewrite text produced by the built-in tokens; HashMap
        // iteration order is unspecified, so overlapping alias keys can be applied in any order.
        if (fileAliasMap != null) {
            Set entrySet = fileAliasMap.entrySet();
            Iterator iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                sb = BcStringUtil.replace(sb, (String) mapEntry.getKey(), (String) mapEntry.getValue());
            }
        }

        return sb.toString();
    }

    /**
     * BootConfig(config.xml)を返します.
     * 
     * @return bootConfig
     */
    public Document getBootConfig() {
        return bootConfig;
    }

    /**
     * アプリの基本設定(general.xml)を返します.
     * 
     * @return アプリの基本設定
     */
    public Document getGeneralConfig() {
        return generalConfigDom;
    }

    /**
     * アプリの基本設定(general.xml)を設定します.
     * 
     * @param generalConfigDom アプリの基本設定
     * @throws Exception Exception
     */
    public void setGeneralConfig(Document generalConfigDom) throws Exception {
        this.generalConfigDom = generalConfigDom;
    }

    /**
     * アプリの基本設定(general.xml)を更新します.
     * 
     * @param generalConfigDom アプリの基本設定
     * @throws Exception Exception
     */
    public void updateGeneralConfig(Document generalConfigDom) throws Exception {
        this.generalConfigDom = generalConfigDom;
        // This targets ${APP}config/ directly, not ${CONFIG_DIR}, so a -configDir argument does
        // not change where the file is saved.
        String filePath = toReal("${APP}config/general.xml");
        File file = new File(filePath);
        // The new XML is first written in full to a temp file in the same folder. If writing
        // fails, the existing general.xml is left in place, and only a completed file replaces it.
        File tmpFile = File.createTempFile("general", ".tmp", file.getParentFile());
        BcXmlUtil.output(generalConfigDom, tmpFile, true);
        BcFileUtil.deleteIfExists(file);
        BcFileUtil.rename(tmpFile, file);
    }

    /**
     * 言語/地域Localeを取得します.
     * 
     * @return 言語/地域
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * 言語/地域Localeを設定します.
     * 
     * @param locale 言語/地域
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * 共通スタートアップ.
     * 
     * @throws Exception Exception
     */
    public void startCommon() throws Exception {
        // Log output moves to the file only after the app directory is known, because the path is
        // resolved through toReal.
        String logFilePath = toReal("${APP}log/") + logFileName;
        File logFile = new File(logFilePath);
        BcLogger logger = BcLogUtil.getDefaultLogger();
        BcLogUtil.addFileFileHandler(logger, logFile);
        setLogger(logger);

        // join lib
        File binLibDir = new File(toReal("${APP}bin/lib/"));
        // Library folders are added to the class path only if they exist, in this order: bin/lib,
        // lib, then common lib.
        if (binLibDir.exists()) {
            getLogger().info("binLibDir=" + binLibDir.getPath());
            BcRuntimeUtil.addClassPath(getClass().getClassLoader(), binLibDir);
        }

        File libDir = new File(toReal("${APP}lib/"));
        if (libDir.exists()) {
            getLogger().info("libDir=" + libDir.getPath());
            BcRuntimeUtil.addClassPath(getClass().getClassLoader(), libDir);
        }

        // If the common directory is null, ${COMMON} stays in the path as literal text, and the
        // exists check decides whether anything is added.
        File commonLibDir = new File(toReal("${COMMON}lib/"));
        if (commonLibDir.exists()) {
            getLogger().info("commonLibDir=" + commonLibDir.getPath());
            BcRuntimeUtil.addClassPath(getClass().getClassLoader(), commonLibDir);
        }
    }

    /**
     * スタートアップ.
     * 
     * @param mainArgs mainArgs
     * @param doWait lock/sync/unlock
     * @return exitCode
     */
    public int start(final String[] mainArgs, final boolean doWait) {
        // Any exception from startup is logged and turned into the NG exit code instead of being
        // thrown to the launcher.
        try {
            start_L2(mainArgs, doWait);
        } catch (Exception ex) {
            getLogger().error(ex);
            setExitCode(AfbConstants.ExitCode.NG.code);
        }

        return getExitCode();
    }

    /**
     * スタートアップ.
     * 
     * @param mainArgs mainArgs
     * @param doWait lock/sync/unlock
     * @throws Exception Exception
     */
    protected void start_L2(final String[] mainArgs, final boolean doWait) throws Exception {
        setExitCode(AfbConstants.ExitCode.OK.code);
        // Arguments must be applied first, because the lock file lives in the app directory they
        // determine.
        setMainArguments(mainArgs);

        // single runtime
        File lockFile = new File(getAppDirectry(), lockFileName);
        // カレント(App)ディレクトリ直下にロックファイルを作って、二重起動しないようにしている
        FileLock fileLock = AfbSingleInstanceHelper.getInstance().tryLock(lockFile);

        // A null lock means another instance holds the lock file; startup stops with exit code 11
        // before any logging setup or config loading.
        if (fileLock == null) {
            getLogger().warning("Unlock file." + lockFile.getPath());
            setExitCode(11);
            return;
        }

        startCommon();

        // bootConfig
        String bootConfigDirName = BcArgumentUtil.getArgumentValue(mainArgs, "-bootConfig");
        // Handlers registered before start receive this progress event; a handler that fails is
        // logged and skipped by fireEvent.
        fireEvent(new AfbApplicationEvent(this, 41, "Talisker 設定情報を読込み中です..."));

        // Boot config source: the folder named by -bootConfig; otherwise, if bootEnabled, the
        // app's BOOT-CONFIG folder when it exists, and failing that a search of class path
        // archives.
        if (BcStringUtil.isEmpty(bootConfigDirName)) {
            if (bootEnabled) {
                // Auto
                File bootConfigDir = new File(getAppDirectry(), "BOOT-CONFIG/");
                if (bootConfigDir.exists()) {
                    bootConfigByFile(bootConfigDir);
                } else {
                    setBootConfigFromZip(null);
                }
            }
        } else {
            File bootConfigDir = new File(bootConfigDirName);
            bootConfigByFile(bootConfigDir);
        }

        getLogger().info(AfbLogUtil.jvmInfo());
        getLogger().info(AfbLogUtil.frameworkInfo());
        getLogger().info(AfbLogUtil.applicationInfo(this));

        // With doWait, the monitor is locked before setup and synced after it; exit(int) calls
        // unLock on the same monitor.
        if (doWait) {
            monitor.lock();
        }

        setAppIconImage();

        // application setup
        AfbApplicationSetupProxy applicationSetupProxy = new AfbApplicationSetupProxy();
        // The setup proxy receives whatever bootConfig holds at this point, which can be null when
        // no config source was found.
        applicationSetupProxy.start(this, bootConfig);

        if (doWait) {
            monitor.sync();
        }
    }

    /**
     * Servlet用スタートアップ.
     * 
     * @param bootConfigDir BOOT-CONFIGディレクトリ
     * @throws Exception Exception
     */
    public void startForServlet(File bootConfigDir) throws Exception {
        // Unlike start, this takes no lock file, reads no arguments, fires no events, sets no icon
        // and uses no monitor; the caller supplies the BOOT-CONFIG folder.
        getLogger().info("AfbApplication.startForServlet");
        startCommon();
        bootConfigByFile(bootConfigDir);

        // application setup
        AfbApplicationSetupProxy applicationSetupProxy = new AfbApplicationSetupProxy();
        applicationSetupProxy.start(this, bootConfig);
    }

    /**
     * BOOT-CONFIGディレクトリのファイルから取得.
     * 
     * @param bootConfigDir BOOT-CONFIGディレクトリ
     * @throws Exception Exception
     */
    protected void bootConfigByFile(File bootConfigDir) throws Exception {
        File bootConfigFile = new File(bootConfigDir.getPath(), "config.xml");
        // A missing config.xml stops startup with FileNotFoundException, not with an empty config.
        if (!bootConfigFile.exists()) {
            throw new FileNotFoundException("not found:" + bootConfigFile.getPath());
        }
        bootConfig = BcXmlUtil.createDocument(bootConfigFile);
        parseBootConfig(bootConfig);
    }

    /**
     * ここから設定値を取得します.
     * 
     * @param dom bootConfig
     * @throws Exception Exception
     */
    protected void parseBootConfig(Document dom) throws Exception {
        // Only the element nodes returned by BcXmlUtil.getNodeList are examined; names not handled
        // below are ignored, and a repeated element overwrites the values set by an earlier one.
        List<Node> domNodeList = BcXmlUtil.getNodeList(dom, Node.ELEMENT_NODE);

        for (int i = 0; i < domNodeList.size(); i++) {

            Node domNode = domNodeList.get(i);

            if (domNode.getNodeName().equals("developer")) {

                node_developer(domNode);

            } else if (domNode.getNodeName().equals("vendor")) {

                node_vendor(domNode);

            } else if (domNode.getNodeName().equals("application")) {

                node_application(domNode);

            } else if (domNode.getNodeName().equals("setupClass")) {

                node_setupClass(domNode);

            } else if (domNode.getNodeName().equals("property")) {

                node_property(domNode);

            }
        }
    }

    /**
     * developer.
     * 
     * @param node node
     * @throws Exception Exception
     */
    protected void node_developer(Node node) throws Exception {
        appContext.developerName = BcXmlUtil.getTextValue(node, "name");
        appContext.developerUrl = BcXmlUtil.getTextValue(node, "url");
        appContext.developerCopyright = BcXmlUtil.getTextValue(node, "copyright");
    }

    /**
     * vendor.
     * 
     * @param node node
     * @throws Exception Exception
     */
    protected void node_vendor(Node node) throws Exception {
        appContext.vendorName = BcXmlUtil.getTextValue(node, "name");
        appContext.vendorUrl = BcXmlUtil.getTextValue(node, "url");
        appContext.vendorCopyright = BcXmlUtil.getTextValue(node, "copyright");
    }

    /**
     * application.
     * 
     * @param node node
     * @throws Exception Exception
     */
    protected void node_application(Node node) throws Exception {
        appContext.appName = BcXmlUtil.getTextValue(node, "name");
        appContext.version = BcXmlUtil.getTextValue(node, "version");
        appContext.buildInfo = BcXmlUtil.getTextValue(node, "build");
        appContext.serialCode = BcXmlUtil.getTextValue(node, "serialCode");

        BcXmlUtil.getTextValue(node, "runMode");
        // parseBoolean gives true only for "true" in any letter case; a missing or null value
        // gives false.
        appContext.isTrial = Boolean.parseBoolean(BcXmlUtil.getTextValue(node, "trial"));
        appContext.termOfValidity = AfbXmlUtil.parseDate(node, "termOfValidity");
    }

    /**
     * setupClass.
     * 
     * @param node node
     * @throws Exception Exception
     */
    protected void node_setupClass(Node node) throws Exception {
        String tmpStr = BcXmlUtil.getTextValue(node, "class");
        // An unknown class name raises ClassNotFoundException, which ends parsing of the remaining
        // elements.
        setupClass = Class.forName(tmpStr);
    }

    /**
     * property.
     * 
     * @param node node
     * @throws Exception Exception
     */
    protected void node_property(Node node) throws Exception {

        List<Node> domNodeList2 = BcXmlUtil.getNodeList(node, Node.ELEMENT_NODE);
        for (int i = 0; i < domNodeList2.size(); i++) {
            Node nod2 = domNodeList2.get(i);
            // Only entry children count; a repeated key keeps the last value, and because
            // Properties rejects nulls, an entry without a key or text fails with an exception.
            if (nod2.getNodeName().equals("entry")) {
                String key = BcXmlUtil.getAttribute(nod2, "key");
                String value = BcXmlUtil.getTextValue(nod2);
                properties.setProperty(key, value);
            }
        }
    }

    /**
     * 設定ファイルを取得.
     * 
     * @param optionPath optionPath
     * @throws Exception Exception
     */
    public void setBootConfigFromZip(String optionPath) throws Exception {
        List<String> pathList = new ArrayList<String>();
        // With no explicit path, every class path element is tried in class path order, split on
        // the platform path separator.
        if (BcStringUtil.isEmpty(optionPath)) {
            String classPath = System.getProperty(BcJavaConstants.SysKey.java_class_path.value);
            String pathSeparator = System.getProperty(BcJavaConstants.SysKey.path_separator.value);
            BcStringUtil.tokenize(classPath, pathSeparator, true, true, pathList);
        } else {
            pathList.add(optionPath);
        }

        for (int i = 0; i < pathList.size(); i++) {
            String path = pathList.get(i);

            if (BcStringUtil.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                // A path that does not exist as given is retried relative to the app directory.
                file = new File(getAppDirectry().getPath() + "/" + path);
            }
            if (!file.exists()) {
                continue;
            }

            ZipFile zipFile = null;
            try {
                // Elements that cannot be opened as a zip, such as class folders, are skipped.
                zipFile = new ZipFile(file);
            } catch (Exception ex) {
                continue;
            }

            // config.dat
            ZipEntry zipEntry = zipFile.getEntry("BOOT-CONFIG/config.dat");
            // Within one archive, the encrypted config.dat is preferred over config.xml, and the
            // first archive holding either one ends the search.
            if (zipEntry != null) {
                byte[] bytes;
                try {
                    InputStream is = zipFile.getInputStream(zipEntry);
                    // A UTF-8 BOM is skipped on the raw entry bytes here, and again on the
                    // decrypted text below.
                    BcUtf8Util.skipBom(is);
                    bytes = BcStreamUtil.read(is);
                    is.close();
                } finally {
                    zipFile.close();
                }

                String xmlText = BcCipherUtil.decrypt("changeme", bytes);
                ByteArrayInputStream bais =
                        new ByteArrayInputStream(xmlText.getBytes(BcCharsetNames.UTF_8.value));
                BcUtf8Util.skipBom(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BcStreamUtil.transmit(bais, baos, 1024);
                byte[] bytes2 = baos.toByteArray();
                ByteArrayInputStream bais2 = new ByteArrayInputStream(bytes2);
                // External general and parameter entities are switched off, so parsing the
                // decrypted document does not load outside resources.
                DocumentBuilderFactory documentBuilderFactory =
                        DocumentBuilderFactory.newInstance();
                // 外部エンティティを読み込まない
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                bootConfig = documentBuilder.parse(bais2);
                parseBootConfig(bootConfig);
                return;
            }

            // config.xml
            zipEntry = zipFile.getEntry("BOOT-CONFIG/config.xml");
            // Each branch closes the archive itself, including the fall-through when neither entry
            // is present; if no archive matches, bootConfig keeps its previous value.
            if (zipEntry != null) {
                try {
                    bootConfig = BcXmlUtil.createDocument(zipFile.getInputStream(zipEntry));
                } finally {
                    zipFile.close();
                }
                parseBootConfig(bootConfig);
                return;
            }
            zipFile.close();
        }
    }

    /**
     * 終了.
     * 
     * @param exitCode exitCode
     */
    public void exit(int exitCode) {
        setExitCode(exitCode);
        // Releases the monitor that start_L2 locked when doWait was true.
        monitor.unLock();
    }

    /**
     * exit.
     */
    public void exit() {
        exit(getExitCode());
    }

    /**
     * addApplicationEventHandler.
     * 
     * @param eventHandler eventHandler
     * @return 成功した場合は true (詳細はCollection.add)
     */
    public boolean addApplicationEventHandler(AfbApplicationEventHandler eventHandler) {
        return applicationEventHandlerList.add(eventHandler);
    }

    /**
     * removeApplicationEventHandler.
     * 
     * @param eventHandler eventHandler
     * @return 成功した場合は true (詳細はCollection.remove)
     */
    public boolean removeApplicationEventHandler(AfbApplicationEventHandler eventHandler) {
        return applicationEventHandlerList.remove(eventHandler);
    }

    /**
     * ApplicationEventを発生させます.
     * 
     * @param ev ApplicationEvent
     */
    public void fireEvent(AfbApplicationEvent ev) {
        // Handlers are copied to an array first, so a handler may add or remove handlers during
        // dispatch without disturbing this loop.
        AfbApplicationEventHandler[] eventHandlers =
                applicationEventHandlerList.toArray(new AfbApplicationEventHandler[0]);
        for (int i = 0; i < eventHandlers.length; i++) {
            AfbApplicationEventHandler eventHandler = eventHandlers[i];
            // Each handler's exception is logged on its own, so one failing handler does not stop
            // the handlers after it.
            try {
                eventHandler.actionPerformed(ev);
            } catch (Exception ex) {
                getLogger().error(ex);
            }
        }
    }

    /**
     * 仮想パスを実パスに変換するファイル名マップを取得します.
     * 
     * @return ファイル名マップ
     */
    public Map<String, String> getFileAliasMap() {
        // The live map is returned, so entries added by callers apply to every later toReal call.
        return fileAliasMap;
    }

    /** アプリケーション全体で共有する値のマップ(例: "webRresourceDir"). */
    private Map<String, Object> appMap = new HashMap<String, Object>();

    /**
     * アプリケーション全体で共有する値のマップを取得します.
     * 
     * @return appMap
     */
    public Map<String, Object> getAppMap() {
        return appMap;
    }

    // AWTに依存
    /**
     * setAppIconImage.
     * 
     * @throws Exception Exception
     */
    public void setAppIconImage() throws Exception {
        File imageDir = new File(toReal("${APP}resource/image/"));
        File file = new File(imageDir, "app_icon.png");
        // The icon is set only when app_icon.png exists and loads into an image; otherwise nothing
        // happens.
        if (file.exists()) {
            BufferedImage image = AwtImageUtil.loadImage(file);
            if (null != image) {
                AwtImageHelper.setWindowIconImage(image);
            }
        }
    }

    // ----------------------------------------------------------------------

    /** taskIdList. */
    private List<String> taskIdList = new ArrayList<String>();

    static {
        // Runs once when the class loads. A failure to look up the local host is logged and leaves
        // the host fields unset, without stopping class loading.
        try {
            runtimeContext.setSystemProperties(System.getProperties());

            runtimeContext.hostAddress = InetAddress.getLocalHost().getHostAddress();
            runtimeContext.hostName = InetAddress.getLocalHost().getHostName();

        } catch (Exception ex) {
            BcLogUtil.error(ex);
        }
    }

    /**
     * 実行中のタスク(クライアント)を登録します.
     * 
     * @param taskName タスク名称
     */
    public void addTask(String taskName) {
        // The list allows duplicates, so a name added twice stays registered until it is removed
        // twice.
        taskIdList.add(taskName);
    }

    /**
     * 実行中のタスク(クライアント)を登録します.
     * 
     * @param id ID
     */
    public void addTask(int id) {
        // IDs are stored as decimal strings, so addTask(7) and addTask("7") register the same
        // entry.
        addTask(Integer.toString(id));
    }

    /**
     * 実行中のタスク(クライアント)を削除します.
     * 
     * @param name タスク名称
     */
    public void removeTask(String name) {
        // Only the first matching entry is removed; removing a name that is not registered does
        // nothing.
        taskIdList.remove(name);
    }

    /**
     * 実行中のタスク(クライアント)を削除します.
     * 
     * @param id ID
     */
    public void removeTask(int id) {
        removeTask(Integer.toString(id));
    }

    /**
     * 実行中のタスク名称のタスクが実行中かどうかを返します.
     * 
     * @param name タスク名称
     * @return 指定のタスク名称のタスクが存在する場合は true
     */
    public boolean taskExists(String name) {
        // This is true when at least one entry equals the name.
        if (taskIdList.indexOf(name) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 実行中のタスクIDのタスクが実行中かどうかを返します.
     * 
     * @param id ID
     * @return 指定のタスクIDのタスクが存在する場合は true
     */
    public boolean taskExists(int id) {
        return taskExists(Integer.toString(id));
    }

}
