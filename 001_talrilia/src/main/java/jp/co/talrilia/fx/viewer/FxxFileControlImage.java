/*
 * Shows an image file as a content node. The image is requested to fit within 100 by 100 with its
 * ratio kept, and it loads in the background. The skull icon stands in when creating the image
 * throws and also when the background load fails later.
 */
package jp.co.talrilia.fx.viewer;

import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import java.net.URI;

import javafx.scene.image.Image;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.fx.util.FxImageHelper;

public class FxxFileControlImage implements FxxFileControl {

	@Override
	public FxxContentNode createNnode(XfilUriWrap uriWrap) throws Exception {
		FxxContentNode contentNode = new FxxContentNode();
		Image image = createImageForView(uriWrap);
		FxxImageView imageView = new FxxImageView(image);
		// A background load reports its failure later, and then the skull icon replaces it.
		image.errorProperty().addListener((observable, oldValue, error) -> {
			if (error) {
				imageView.setImage(FxImageHelper.getImage("skull_64x64.png"));
			}
		});
		contentNode.setCenter(imageView);
		return contentNode;
	}

	/**
	 * Any exception from createImage is logged with the URI and swallowed, so the caller always
	 * gets an image.
	 */
	protected Image createImageForView(XfilUriWrap uriWrap) throws Exception {

		Image image = null;
		try {
			image = createImage(uriWrap.uri, 100, 100);
		} catch (Exception ex) {
			BcLogUtil.error("画像取得例外:uri=" + uriWrap.uri);
			BcLogUtil.error(ex);
		}
		if (image == null) {
			image = FxImageHelper.getImage("skull_64x64.png");
		}
		return image;
	}

	protected Image createImage(URI uri, int requestedWidth, int requestedHeight) throws Exception {

		boolean preserveRatio = true;
		boolean smooth = true;
		// With background loading the constructor returns at once, so load errors appear only
		// through errorProperty, not as exceptions here.
		boolean backgroundLoading = true;
		Image image = new Image(uri.toString(), requestedWidth, requestedHeight, preserveRatio, smooth,
				backgroundLoading);
		return image;
	}

}
