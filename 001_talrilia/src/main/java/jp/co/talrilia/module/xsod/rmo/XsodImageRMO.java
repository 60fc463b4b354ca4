/*
 * Server-side remote object for merchandise images: one call returns the image directory, the
 * other writes an uploaded stream into it under the given file's name. Both go through imageDir,
 * which resolves the configured path and creates it when missing.
 */
package jp.co.talrilia.module.xsod.rmo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

/**
 * 商品画像 (xsod) のサーバー側. 画像はアプリのデータの下の商品画像のディレクトリに置く.
 */
public class XsodImageRMO extends RmiAbstractRMO {

	/** 商品画像のディレクトリ */
	static final String IMAGE_DIR = "${APP}data/xsod/image";

	/** Remote Method */
	public static enum Method implements RmiRemoteMethod {
		getImageDir, putImage,;

		@Override
		public String getMethodName() {
			// Returns the constant's own name, so each constant names the method of the same name
			// in this class.
			return name();
		}
	}

	/**
	 * 商品画像のディレクトリを返す (無ければ作る).
	 */
	public void getImageDir(RmiRmoArgument rmoArg) throws Exception {
		rmoArg.getRespons().addData(imageDir());
	}

	/**
	 * 商品画像を置く. データはファイル (名前だけを使う) と、その内容のストリームの順. 同じ名前の画像は置き換える.
	 */
	public void putImage(RmiRmoArgument rmoArg) throws Exception {
		// The request data is read twice: first the File, then the InputStream, in the order the
		// caller adds them.
		File file = (File) rmoArg.getRequest().getData();
		// try-with-resources closes the uploaded stream after copying, even when the copy throws.
		try (InputStream is = (InputStream) rmoArg.getRequest().getData()) {
			File dest = new File(imageDir(), file.getName());
			Files.copy(is, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			getLogger().info("putImage: " + dest.getPath());
		}
	}

	static File imageDir() throws Exception {
		File dir = new File(AfbApplication.getInstance().toReal(IMAGE_DIR));
		// createDirectories does nothing when the directory already exists, so this can run on
		// every request.
		Files.createDirectories(dir.toPath());
		return dir;
	}
}
