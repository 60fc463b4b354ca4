/*
 * Shows a movie as a content node that first holds a generic movie icon and later receives a
 * thumbnail. createNnode queues a Pack with the URI and node in a static queue and wakes a worker.
 * The worker extracts a frame with ffmpeg into a temporary JPEG, loads it synchronously, deletes
 * the file and swaps the image in on the FX thread. Sixteen reusable InnerTask objects wait in
 * standByQueue, so at most that many workers run at once across all instances.
 */
package jp.co.talrilia.module.xfil.fx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import jp.co.talrilia.awt.AwtImageHelper;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.viewer.FxxContentNode;
import jp.co.talrilia.fx.viewer.FxxFileControl;
import jp.co.talrilia.fx.viewer.FxxImageView;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.ffmpeg.FfpegParam;
import jp.co.talrilia.module.xfil.common.XfilUtil;

public class FxxFileControlMovie implements FxxFileControl {

	static ConcurrentLinkedQueue<Pack> uriWrapQueue = new ConcurrentLinkedQueue<>();
	static ConcurrentLinkedQueue<InnerTask> standByQueue = new ConcurrentLinkedQueue<>();
	static ExecutorService executorService;
	
	/**
	 * Size of the worker pool, read only by the static initializer, so changing it later has no
	 * effect.
	 */
	static int taskMax = 16;
	static {
		for (int i = 0; i < taskMax; i++) {
			standByQueue.add(new InnerTask());
		}
		executorService = Executors.newCachedThreadPool();
	}
	Image image1;
	public FxxFileControlMovie() {
	}

	@Override
	public FxxContentNode createNnode(XfilUriWrap uriWrap) throws Exception {
		FxxContentNode contentNode = new FxxContentNode();
		// The placeholder icon is built once per instance and reused for every node that instance
		// creates.
		if (image1 == null) {
			BufferedImage awtImage = AwtImageHelper.getImage("movie_64x64.png");
			image1 = SwingFXUtils.toFXImage(awtImage, null);
		}
		FxxImageView imageView = new FxxImageView(image1);
		contentNode.setCenter(imageView);
		contentNode.text.setText(uriWrap.uriEntity.name);

		// サムネイル生成待ちに登録
		Pack pack = new Pack();
		pack.uriWrap = uriWrap;
		pack.contentNode = contentNode;
		uriWrapQueue.add(pack);
		
		// 待機中のタスクがあれば起動する
		InnerTask task = standByQueue.poll();
		if (task != null) {
			executorService.submit(task);
		}

		return contentNode;
	}

	static class InnerTask implements Callable {

		@Override
		public final Object call() throws Exception {

			// Each worker drains the shared queue, removing a pack before building its thumbnail;
			// a failed thumbnail is logged and the loop goes on.
			for (Pack pack : uriWrapQueue) {
				uriWrapQueue.remove(pack);
				try {
					showThumbnail(pack);
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
			
			// Returning to standby before re-checking the queue covers a pack added after the loop
			// ended. For example, with all 16 workers busy, createNnode polls null; this finishing
			// worker then re-adds itself, sees the queue is non-empty and resubmits a worker.
			standByQueue.add(this);
			if (!uriWrapQueue.isEmpty()) {
				InnerTask task = standByQueue.poll();
				if (task != null) {
					executorService.submit(task);
				}
			}

			return null;
		}

	}

	protected static void showThumbnail(Pack pack) throws Exception {
		Image image = createImageForView(pack.uriWrap);
		FxxImageView imageView = new FxxImageView(image);
		// showThumbnail runs on an executor thread, so the node change is posted to the FX thread.
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					pack.contentNode.setCenter(imageView);
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});
	}
	
	static class Pack {
		XfilUriWrap  uriWrap;
		FxxContentNode contentNode;
	}

	protected static Image createImageForView(XfilUriWrap uriWrap) throws Exception {
		File tempDir = new File(BcRuntimeUtil.getUserDir(), "temp");
		BcFileUtil.mkdirs(tempDir);
		Path outputFile = Files.createTempFile(tempDir.toPath(), "img_", ".jpg");
		FfpegParam ffpegParam = new FfpegParam();
		ffpegParam.inputPath = XfilUtil.toFile(uriWrap.uriEntity).toString();
		ffpegParam.outputPath = outputFile.toString();
		ffpegParam.width = 100;
		// ffmpeg is asked for a frame 2000 ms into the movie, 100 pixels wide.
		ffpegParam.startTimeMillis = 2000;

		FfmpegHelper.getInstance().createImage(ffpegParam);

		Image image = null;
		try {
			image = createImage(outputFile.toUri(), 100, 100);
		} catch (Exception ex) {
			BcLogUtil.error("画像取得例外:uri=" + uriWrap.uri);
			BcLogUtil.error(ex);
		}
		// The temporary JPEG can be deleted here because the synchronous load has already read it;
		// it is deleted whether or not loading succeeded.
		outputFile.toFile().delete();
		if (image == null) {
			image = FxImageHelper.getImage("skull_64x64.png");
		}
		return image;
	}

	protected static Image createImage(URI uri, int requestedWidth, int requestedHeight) throws Exception {

		boolean preserveRatio = true;
		boolean smooth = true;
		// Loading synchronously means isError below already reflects the final result, and
		// returning null on error lets the caller fall back to the skull icon.
		boolean backgroundLoading = false;
		Image image = new Image(uri.toString(), requestedWidth, requestedHeight, preserveRatio, smooth,
				backgroundLoading);
		if (image.isError()) {
			return null;
		}
		return image;
	}

}
