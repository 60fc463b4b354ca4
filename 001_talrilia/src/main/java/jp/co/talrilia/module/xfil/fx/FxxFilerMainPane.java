/*
 * Builds the clickable node for one file in the filer list and forwards its clicks to the
 * FxxFilerEventController given at construction. Each call picks one of the pane's two display
 * controls, movie or image, by the file's extension, so all nodes of one kind come from the same
 * control instance.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.scene.Node;

import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.util.FxEventUtil;
import jp.co.talrilia.fx.viewer.FxxContentNode;
import jp.co.talrilia.fx.viewer.FxxFileControl;
import jp.co.talrilia.fx.viewer.FxxFileControlImage;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;

/**
 * ファイラの主画面: ファイルの表示 (動画は ffmpeg のコマ、ほかは画像) を作り、クリックを操作の受け手に渡す。
 */
public class FxxFilerMainPane extends FxBorderPane {

	/** 操作の受け手 */
	protected final FxxFilerEventController filerEventController;

	/** 動画の表示 */
	protected final FxxFileControl fileControlMovie = new FxxFileControlMovie();

	/** 画像の表示 */
	protected final FxxFileControl fileControlImage = new FxxFileControlImage();

	public FxxFilerMainPane(FxxFilerEventController filerEventController) throws Exception {
		this.filerEventController = filerEventController;
	}

	/** ファイル 1 件の表示 (クリックで操作の受け手を呼ぶ) */
	public Node createContentNode(XfilUriWrap uriWrap) throws Exception {
		// An extension in the movie list goes to the movie control; any other extension, including
		// an unknown one, goes to the image control.
		FxxFileControl fileControl = XfilUtil.isTargetExtention(XfilConstants.getMovieExtentionList(), uriWrap.uriEntity.extention) ? fileControlMovie : fileControlImage;
		FxxContentNode contentNode = fileControl.createNnode(uriWrap);
		contentNode.text.setText(uriWrap.uriEntity.name);
		contentNode.setOnMouseClicked(ev -> {
			// EventHandler.handle cannot throw checked exceptions, so failures from contentClicked
			// are caught here and reported against the clicked node.
			try {
				filerEventController.contentClicked(uriWrap, ev);
			} catch (Exception ex) {
				FxEventUtil.handleException(ex, contentNode);
			}
		});
		return contentNode;
	}
}
