/*
 * Loads each product's icon once from the class path and keeps it in imageMap, keyed by product
 * ID; getImage is the only entry point, and loadImage tries the product's file, then the shared
 * file, then a blank image.
 */
package jp.co.talrilia.module.xdts.common;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.sql.SqlConstants;

/**
 * データベース製品のアイコン。画面の画像と同じフォルダ (FxImageHelper.IMAGE_DIR) の
 * "db_製品名_64x64.png" (例: db_h2_64x64.png, db_mysql_64x64.png) を読み、無い製品は共通の db_64x64.png にする。
 */
public final class XdtsImageHelper {

	/** 読み込み済みの画像 (製品ID → 画像) */
	private static final Map<Integer, BufferedImage> imageMap = new ConcurrentHashMap<>();

	private XdtsImageHelper() {
	}

	/**
	 * @param productId SqlConstants.DatabaseProduct.id
	 * @return 製品のアイコン。画像が1つも無ければ透明な 1x1 の画像
	 */
	public static BufferedImage getImage(int productId) {
		// computeIfAbsent also caches the fallback, so an ID with no matching product or file is
		// read once and then served from the map.
		return imageMap.computeIfAbsent(productId, XdtsImageHelper::loadImage);
	}

	private static BufferedImage loadImage(int productId) {
		for (SqlConstants.DatabaseProduct product : SqlConstants.DatabaseProduct.values()) {
			if (product.id == productId) {
				BufferedImage image = readImage("db_" + product.name().toLowerCase() + "_64x64.png");
				if (image != null) {
					return image;
				}
			}
		}
		BufferedImage image = readImage("db_64x64.png");
		return image != null ? image : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	}

	/** @return 画像。無いか読めなければ null */
	private static BufferedImage readImage(String name) {
		// A missing resource yields a null stream and so null; read errors are logged and also
		// give null, letting loadImage fall through to its next choice.
		try (InputStream in = XdtsImageHelper.class.getClassLoader().getResourceAsStream(FxImageHelper.IMAGE_DIR + name)) {
			return in == null ? null : ImageIO.read(in);
		} catch (Exception ex) {
			BcLogUtil.error(ex);
			return null;
		}
	}
}
