/*
 * Serves a gallery and its images through one route: a request without imageId builds the page
 * from getUriEntityCollection and records each listed entity in shownEntityMap, and a later
 * request carrying imageId looks the entity up there and streams the full image or a thumbnail as
 * PNG. Image reads go through ImageCash, whose two size-bound maps, like shownEntityMap, are
 * shared by all requests to this instance. setDir and setHeadTitle supply the folder and the page
 * title.
 */
package jp.co.talrilia.module.wbs1.wcb;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlImageAttribute;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.lightbox.LightboxUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 画像一覧の画面. ディレクトリの画像のサムネイルを並べ、押すと lightbox で拡大する.
 * <p>
 * 画面と画像は同じパスで返す: パラメータ imageId があればその画像（type=thumbnail ならサムネイル）、無ければ一覧のページ。
 * 返す画像は、その前に一覧に出したものに限る。派生クラスは一覧の元（getUriEntityCollection）と画像の読み方を替える。
 */
public class X_Wbs1ImageListWCB extends Wbs1AbstractWCB {

	/** メソッド */
	public enum Method implements WbxPath {
		imageList(null),
		;

		private final String path;

		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return X_Wbs1ImageListWCB.class.getName();
		}

		@Override
		public String getMethodName() {
			return name();
		}

		@Override
		public String getPath() {
			return path;
		}
	}

	/** パラメータ名 */
	enum Param {
		imageId,
		type,
	}

	/** type の値: サムネイル */
	static final String TYPE_thumbnail = "thumbnail";

	/** サムネイルの長い辺（px） */
	static final int THUMBNAIL_SIZE = 200;

	/** 画像と見なす拡張子 */
	static final String[] IMAGE_EXTENTIONS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/** 画像のキャッシュ */
	protected final ImageCash imageCash = new ImageCash();

	/** 一覧に出した画像（画像ID → エンティティ） */
	protected final Map<String, XfilUriEntity> shownEntityMap = new ConcurrentHashMap<>();

	/** タイトル */
	protected String headTitle;

	/** 画像のディレクトリ */
	protected File dir;

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}

	public void setDir(File dir) {
		this.dir = dir;
	}

	/**
	 * 画面、または画像を返す.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void imageList(WbsArgument wcbArg) throws Exception {
		String imageId = wcbArg.getRequestParameter().getAsString(Param.imageId.name());
		// Only a missing imageId shows the page; any non-null value goes on to the image lookup.
		if (imageId == null) {
			outputPage(wcbArg);
			return;
		}
		XfilUriEntity uriEntity = shownEntityMap.get(imageId);
		// Only IDs registered by an earlier page build resolve, so a request naming some other
		// file in the folder, or one made before any page was built, gets the not-found page.
		if (uriEntity == null) {
			Wbs1ErrorWCB.forwardNotFound(wcbArg);
			return;
		}
		// Only the exact value thumbnail selects the reduced image; a missing or different type
		// gives the full image.
		boolean thumbnail = TYPE_thumbnail.equals(wcbArg.getRequestParameter().getAsString(Param.type.name()));
		BufferedImage image = thumbnail ? getThumbnail(wcbArg, uriEntity) : getImage(wcbArg, uriEntity);
		if (image == null) {
			// With the base readers, null means ImageIO found no reader able to decode the file.
			Wbs1ErrorWCB.forwardNotFound(wcbArg);
			return;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Whatever the source format, the image is re-encoded as PNG and named imageId plus .png,
		// so cat.jpg is sent as cat.jpg.png.
		ImageIO.write(image, "png", os);
		WbfwUtil.outputFile(wcbArg, imageId + ".png", os.toByteArray());
	}

	/** 一覧のページ */
	protected void outputPage(WbsArgument wcbArg) throws Exception {
		Collection<XfilUriEntity> uriEntityCollection = getUriEntityCollection(wcbArg);
		// A link relative to the current directory back to this same route, e.g. servletPath
		// /gallery gives ./gallery, so the page and its images share one handler.
		String self = "." + wcbArg.servletPath;
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute listAttribute = new HtmlGlobalAttribute();
		listAttribute.style = "display: flex; flex-wrap: wrap; gap: 8px; padding: 8px;";
		sb.append(getHtmlBuilder().div_start(listAttribute, true));
		for (XfilUriEntity uriEntity : uriEntityCollection) {
			String imageId = getImageId(uriEntity);
			// Registered while the page is built, before the browser asks for the thumbnails, so
			// those requests find the entity.
			shownEntityMap.put(imageId, uriEntity);
			// The ID is URL-encoded as UTF-8 so names with spaces or ampersands survive the query,
			// e.g. a b.png becomes a+b.png.
			String imageIdParam = WbfwUtil.createParameter(Param.imageId.name(), URLEncoder.encode(imageId, StandardCharsets.UTF_8));
			String query = WbfwUtil.createUrlQuery(imageIdParam);
			String thumbnailQuery = WbfwUtil.createUrlQuery(imageIdParam,
					WbfwUtil.createParameter(Param.type.name(), TYPE_thumbnail));
			// The anchor targets the full image and takes its attributes from LightboxUtil, given
			// group grp1 and the file name.
			sb.append(getHtmlBuilder().a_start(LightboxUtil.getInstance().createTagAttributeList("grp1", uriEntity.name), self + query, null));
			HtmlImageAttribute imageAttribute = new HtmlImageAttribute();
			imageAttribute.src = self + thumbnailQuery;
			imageAttribute.width = Integer.toString(THUMBNAIL_SIZE);
			imageAttribute.height = Integer.toString(THUMBNAIL_SIZE);
			// The img box is fixed at 200 by 200, and contain keeps the thumbnail's proportions
			// inside it.
			imageAttribute.objectFit = "contain";
			HtmlGlobalAttribute imageGlobal = new HtmlGlobalAttribute();
			imageGlobal.title = uriEntity.name;
			sb.append(getHtmlBuilder().image(imageGlobal, imageAttribute, null));
			sb.append(getHtmlBuilder().a_end());
		}
		sb.append(getHtmlBuilder().div_end());

		// Fresh lists, so anything replace does with them leaves the lists held by LightboxUtil
		// untouched.
		List<String> headElementList = new ArrayList<>(LightboxUtil.getInstance().getHeadElementList());
		List<String> bodyScriptList = new ArrayList<>(LightboxUtil.getInstance().getBodyScriptSrcList());
		String html = getBaseHtml(wcbArg);
		html = replace(wcbArg, headTitle, null, html, headElementList, bodyScriptList);
		html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);
		WbfwUtil.outputHtml(wcbArg, html);
	}

	/**
	 * 一覧に出す画像. 基底ではディレクトリの画像ファイル（名前の順）.
	 *
	 * @param wcbArg 引数
	 * @return 画像のエンティティ
	 * @throws Exception 例外
	 */
	public Collection<XfilUriEntity> getUriEntityCollection(WbsArgument wcbArg) throws Exception {
		List<XfilUriEntity> list = new ArrayList<>();
		// A null dir, a path that is not a directory, or a listing error all give an empty list,
		// so the page shows no images.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return list;
		}
		List<File> fileList = new ArrayList<>(List.of(files));
		Collections.sort(fileList);
		for (File file : fileList) {
			String name = file.getName();
			// The text after the last dot, lower-cased: Photo.JPG gives jpg, and a name without a
			// dot gives an empty string that matches no extension.
			String extention = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			// isFile drops subdirectories even when their names end in an image extension.
			if (file.isFile() && List.of(IMAGE_EXTENTIONS).contains(extention)) {
				XfilUriEntity uriEntity = new XfilUriEntity();
				uriEntity.directory = dir.getPath();
				uriEntity.name = name;
				uriEntity.extention = extention;
				uriEntity.size = file.length();
				list.add(uriEntity);
			}
		}
		return list;
	}

	/**
	 * 画像ID. 基底ではファイル名.
	 *
	 * @param uriEntity エンティティ
	 * @return 画像ID
	 * @throws Exception 例外
	 */
	public String getImageId(XfilUriEntity uriEntity) throws Exception {
		return uriEntity.name;
	}

	/**
	 * 画像.
	 *
	 * @param wcbArg 引数
	 * @param uriEntity エンティティ
	 * @return 画像（読めない場合 null）
	 * @throws Exception 例外
	 */
	protected BufferedImage getImage(WbsArgument wcbArg, XfilUriEntity uriEntity) throws Exception {
		// The file is located from the entity's own directory and name, not from dir, so entities
		// supplied by a subclass can point elsewhere.
		URI uri = new File(uriEntity.directory, uriEntity.name).toURI();
		return imageCash.getImage(getImageId(uriEntity), uri);
	}

	/**
	 * サムネイル.
	 *
	 * @param wcbArg 引数
	 * @param uriEntity エンティティ
	 * @return サムネイル（読めない場合 null）
	 * @throws Exception 例外
	 */
	protected BufferedImage getThumbnail(WbsArgument wcbArg, XfilUriEntity uriEntity) throws Exception {
		URI uri = new File(uriEntity.directory, uriEntity.name).toURI();
		return imageCash.getThumbnail(getImageId(uriEntity), uri);
	}

	/**
	 * 画像とサムネイルのキャッシュ. 最近使った順に画像 {@value #MAX_IMAGES} 枚、サムネイル {@value #MAX_THUMBNAILS} 枚まで持つ.
	 */
	public static class ImageCash {

		static final int MAX_IMAGES = 20;

		static final int MAX_THUMBNAILS = 1000;

		private final Map<String, BufferedImage> imageMap = createLruMap(MAX_IMAGES);

		private final Map<String, BufferedImage> thumbnailMap = createLruMap(MAX_THUMBNAILS);

		private static Map<String, BufferedImage> createLruMap(int max) {
			// The true argument selects access order, so each get moves an entry to the end, and
			// removeEldestEntry drops the front once size exceeds max, e.g. the 21st full image
			// evicts the least recently read one. The synchronized wrapper matters because all
			// requests share one ImageCash.
			return Collections.synchronizedMap(new LinkedHashMap<String, BufferedImage>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
					return size() > max;
				}
			});
		}

		/**
		 * 画像を読む（キャッシュに有ればそれ）.
		 *
		 * @param imageId 画像ID
		 * @param uri 画像の場所
		 * @return 画像（読めない場合 null）
		 * @throws Exception 例外
		 */
		public BufferedImage getImage(String imageId, URI uri) throws Exception {
			BufferedImage image = imageMap.get(imageId);
			if (image == null) {
				image = ImageIO.read(uri.toURL());
				// An unreadable file is not cached, so each request for it reads the file again.
				if (image != null) {
					imageMap.put(imageId, image);
				}
			}
			return image;
		}

		/**
		 * 長い辺を {@value X_Wbs1ImageListWCB#THUMBNAIL_SIZE}px に縮めたサムネイル（キャッシュに有ればそれ）.
		 *
		 * @param imageId 画像ID
		 * @param uri 画像の場所
		 * @return サムネイル（読めない場合 null）
		 * @throws Exception 例外
		 */
		public BufferedImage getThumbnail(String imageId, URI uri) throws Exception {
			BufferedImage thumbnail = thumbnailMap.get(imageId);
			if (thumbnail == null) {
				// A full image already in imageMap is reused as the source, but one read here is
				// not added to imageMap.
				BufferedImage image = imageMap.get(imageId);
				if (image == null) {
					image = ImageIO.read(uri.toURL());
				}
				if (image == null) {
					return null;
				}
				// The longer side is scaled to 200 and never enlarged: 800 by 600 gives scale 0.25
				// and 200 by 150, while 100 by 50 stays at scale 1.
				double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
				// Each side is at least 1 pixel, e.g. at 4000 by 5 the short side scales to 0.25,
				// rounds to 0 and becomes 1.
				int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
				int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
				thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = thumbnail.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, width, height, null);
				g.dispose();
				thumbnailMap.put(imageId, thumbnail);
			}
			return thumbnail;
		}
	}
}
