/*
 * A scrollable, wrapping grid of file tiles. addUri picks an FxxFileControl by the file's
 * lower-cased extension, falling back to FxxFileControlImage, and asks it to build a tile. If the
 * tile's label is still empty, addUri fills in the file name, then appends the tile to the
 * FlowPane. A pinch gesture scales the whole FlowPane.
 */
package jp.co.talrilia.fx.viewer;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ZoomEvent;
import javafx.scene.layout.FlowPane;

import jp.co.talrilia.module.xfil.model.XfilUriWrap;

/**
 * ファイルをサムネイルで並べる一覧。ピンチ（ズーム操作）で拡大縮小できる。<br>
 * ファイルの表示は拡張子（小文字）で fileControlMap から選び、無ければ画像として表示する。
 */
public class FxxMultiTouchViewPane extends ScrollPane {

	/** 拡張子ごとの表示 */
	public final Map<String, FxxFileControl> fileControlMap = new HashMap<>();

	/** 拡張子が登録されていないときの表示 */
	private final FxxFileControl defaultFileControl = new FxxFileControlImage();

	/** 一覧 */
	private final FlowPane flowPane = new FlowPane(8, 8);

	public FxxMultiTouchViewPane() {
		flowPane.setPadding(new Insets(8));
		setContent(flowPane);
		setFitToWidth(true);
		addEventHandler(ZoomEvent.ZOOM, ev -> {
			// The current scale is multiplied by this gesture step's factor and clamped to 0.25–4;
			// for example, scale 3 with factor 1.5 gives 4.5, which is stored as 4.
			double scale = Math.max(0.25, Math.min(4, flowPane.getScaleX() * ev.getZoomFactor()));
			flowPane.setScaleX(scale);
			flowPane.setScaleY(scale);
			// The event is consumed so the zoom is not passed on to ancestor nodes.
			ev.consume();
		});
	}

	/**
	 * ファイルを一覧の末尾に加える。
	 */
	public void addUri(XfilUriWrap uriWrap) throws Exception {
		String path = uriWrap.uri.getPath();
		// The name is the last path segment; with no slash, lastIndexOf returns -1 and the whole
		// path is kept.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The extension is the lower-cased text after the last dot, so "a.JPG" looks up "jpg"; a
		// name with no dot uses the empty key and gets the image default unless "" is registered.
		String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		FxxFileControl fileControl = fileControlMap.getOrDefault(extension, defaultFileControl);
		FxxContentNode contentNode = fileControl.createNnode(uriWrap);
		if (contentNode.text.getText() == null || contentNode.text.getText().isEmpty()) {
			contentNode.text.setText(name);
		}
		flowPane.getChildren().add(contentNode);
	}

	/**
	 * 一覧を空にする。
	 */
	public void clear() {
		flowPane.getChildren().clear();
	}
}
