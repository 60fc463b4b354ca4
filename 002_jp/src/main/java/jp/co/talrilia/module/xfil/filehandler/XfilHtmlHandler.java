/*
 * Indexes HTML files in two independent steps. jsoup parses the file for its title and body text,
 * and a JavaFX WebView loads the same file, snapshots the rendered page and passes that image to
 * setThumbnail. The calling thread locks a BcMonitor, queues the load on the FX thread with
 * FxPlatform.runLater, and blocks in sync. It is released when the load worker's state listener
 * sees SUCCEEDED or FAILED and unlocks the monitor. The WebView, Scene and Stage are built on the
 * first load and reused for every later file.
 */
package jp.co.talrilia.module.xfil.filehandler;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.thread.BcMonitor;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XfilHtmlHandler extends XfilFileHandler {

    // 変数
    protected XfilConfigDocument configDocument;
    protected WebView webView;
    protected Scene scene;
    protected Stage stage;

    /**
     * Holds the indexing thread in handle_2 until stateChanged, running on the FX thread, unlocks
     * it.
     */
    protected BcMonitor monitor = new BcMonitor();
    /**
     * Written on the FX thread and read by handle_2 after sync. Cleared before each load, so a
     * FAILED load leaves it null.
     */
    protected BufferedImage bufferedImageOrig;

    /**
     * The config is read again on every call, so the text and thumbnail flags apply per file.
     */
    @Override
    public boolean handle(XfilUriEntity uriEntity, Path path) throws Exception {
        // 初期化
        configDocument = (XfilConfigDocument) getFileHandlingConfig();
        // 処理
        if (configDocument.fullText) {
            handle_1(uriEntity, path);
        }
        if (configDocument.thumbnail) {
            handle_2(uriEntity, path);
        }
        return true;
    }

    /**
     * Builds the text as the title followed by the body text, each added through
     * BcStringUtil.append. A parse failure is only logged and leaves text01 unchanged, so the
     * thumbnail step still runs.
     */
    protected void handle_1(XfilUriEntity uriEntity, Path path) throws Exception {
        // Jsoupが例外発生する可能性があるため
        Document document = null;
        try {
            document = Jsoup.parse(path);
        } catch (Exception ex) {
            getLogger().error(ex);
            return;
        }
        getLogger().debug("document.title()=" + document.title());
        StringBuilder sb = new StringBuilder();
        Element body = document.body();
        BcStringUtil.append(sb, document.title());
        BcStringUtil.append(sb, body.text());
        uriEntity.text01 = sb.toString();
    }

    /**
     * The URL is built before the lock, so a path that cannot be turned into a URL throws without
     * locking. The field is cleared so that a failed load cannot reuse the previous file's
     * snapshot.
     */
    protected void handle_2(XfilUriEntity uriEntity, Path path) throws Exception {
        // 処理
        String urlStr = path.toUri().toURL().toString();
        bufferedImageOrig = null;
        monitor.lock();
        FxPlatform.runLater(new Runnable() {

            @Override
            public void run() {
                try {
                    handle_2_L2(urlStr);
                } catch (Exception ex) {
                    getLogger().error(ex);
                }
            }
        });
        // Returns only after stateChanged unlocks the monitor, so the image field is read after
        // the FX thread has written it.
        monitor.sync();
        // image to thumbnail
        if (bufferedImageOrig != null) {
            setThumbnail(uriEntity, bufferedImageOrig);
        }
        getLogger().debug("uriEntity.thumbnailFiles=" + uriEntity.thumbnailFiles);
    }
    
     /**
      * Runs on the FX thread. It creates the window on first use and starts an asynchronous load,
      * whose end state is reported to stateChanged through the listener.
      */
     protected void handle_2_L2(String urlStr) throws Exception {
        if (webView == null) {
            initFx();
        }
        // webView
        WebEngine webEngine = webView.getEngine();
        webEngine.load(urlStr);
        stage.show();
    }

    /**
     * Only the end states SUCCEEDED and FAILED release the monitor; states such as SCHEDULED and
     * RUNNING are ignored. On success the WebView is captured at its current size and converted to
     * an AWT image before the window is hidden.
     */
    protected void stateChanged(ObservableValue<? extends Worker.State> ov, Worker.State oldState,
            Worker.State newState, WebEngine webEngine) throws Exception {
        if (newState == Worker.State.SUCCEEDED) {
            WritableImage writableImage = webView.snapshot(null, null);
            bufferedImageOrig = SwingFXUtils.fromFXImage(writableImage, null);
            getLogger().debug("bufferedImageOrig=" + bufferedImageOrig);
            stage.hide();
            monitor.unLock();
        } else if (newState == Worker.State.FAILED) {
            getLogger().error(webEngine.getLoadWorker().getException());
            stage.hide();
            monitor.unLock();
        }
    }

    /**
     * Sets the WebView's preferred size, and so the snapshot's dimensions, before setThumbnail
     * scales the image down.
     */
    AwtUtil.ScreenResolution screenResolution = AwtUtil.ScreenResolution._1024p;

    /**
     * The state listener is registered once, when the WebView is created, so every later load on
     * the same engine reports through it. The stage is owned by the small stage from getStage, and
     * it is placed at negative coordinates equal to its own width and height.
     */
    protected void initFx() throws Exception {
        // HTML Document
        webView = new WebView();
        webView.setPrefSize(screenResolution.width, screenResolution.height);
        // Engine
        WebEngine webEngine = webView.getEngine();
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState,
                    Worker.State newState) {
                try {
                    stateChanged(ov, oldState, newState, webEngine);
                } catch (Exception ex) {
                    getLogger().error(ex);
                }
            }
        });
        // 親Stage
        Stage parentStage = getStage();
        // Stage
        scene = new Scene(webView);
        stage = new Stage();
        stage.initOwner(parentStage);
        stage.setScene(scene);
        FxUtil.setWindowLocation(stage, webView.getPrefWidth() * -1, webView.getPrefHeight() * -1,
                webView.getPrefWidth(), webView.getPrefHeight());
        // 表示
        stage.show();
    }

    // ↓↓↓ XfilHtmlHandler関数 ↓↓↓

    public static Stage getStage() throws Exception {
        // Builds and shows a 1x1 stage at (-1,-1) that serves as the owner of the WebView stage.
        // Like all Stage creation, this must run on the FX thread.
        Scene scene = new Scene(new Pane());
        Stage stage = new Stage();
        stage.setScene(scene);
        FxUtil.setWindowLocation(stage, -1, -1, 1, 1);
        stage.show();
        return stage;
    }
}
