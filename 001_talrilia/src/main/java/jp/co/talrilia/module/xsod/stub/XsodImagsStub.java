/*
 * Client-side stub that forwards image calls to the server object XsodImageRMO through the RMI
 * agent of the client container. Each method builds an RmiRequest naming that class and a method,
 * then invokes it; getImageDir casts the returned data to File.
 */
package jp.co.talrilia.module.xsod.stub;

import java.io.ByteArrayInputStream;
import java.io.File;

import jp.co.talrilia.base.util.BcCommonUtil;
import jp.co.talrilia.module.xsod.rmo.XsodImageRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

public class XsodImagsStub  extends ScfAbstractStub {


	//**********************************************************************/
	//* static
	//**********************************************************************/

	//==========================================================
	/**
	 *
	 * <pre>
	 * 静的クラス変数
	 * </pre>
	 */
	private static final class SingletonHolder {

		/**
		 * Created when SingletonHolder is first touched, which is the first getInstance call; JVM
		 * class initialization guarantees this creation happens once.
		 */
		private static final XsodImagsStub instance = new XsodImagsStub();
	}

	//**********************************************************************/
	//* constructor
	//**********************************************************************/

	//==========================================================
	/**
	 *
	 * <pre>
	 * コンストラクタです。
	 * </pre>
	 *
	 */
	private  XsodImagsStub() {
		super();
	}

	/**
	 * インスタンスを取得します。
	 *
	 * @return instance
	 */
	public static XsodImagsStub getInstance() {
		return SingletonHolder.instance;
	}


	/**
	 * ディレクトリを取得します。
	 *
	 * @return
	 * @throws java.lang.Exception
	 */
	public File getImageDir() throws Exception {

		//----------------------
		// サーバーサイド処理
		//----------------------
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsodImageRMO.class.getName());
		rmiReq.setMethodName("getImageDir");

		RmiRespons rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
		// The response data is cast to File, so a payload of any other type raises
		// ClassCastException here.
		File file = (File) rmiRes.getData();
		return file;
	}

	/**
	 * 商品画像を送信します。
	 *
	 * @param file
	 * @param byteArrayInputStream 
	 * @throws java.lang.Exception
	 */
	public void putImage(File file, ByteArrayInputStream byteArrayInputStream) throws Exception {
		BcCommonUtil.development();

		//----------------------
		// サーバーサイド処理
		//----------------------
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XsodImageRMO.class.getName());
		rmiReq.setMethodName("putImage");
		// Arguments are added in parameter order: the file first, then the stream.
		rmiReq.addData(file);
		rmiReq.addData(byteArrayInputStream);

		// The response is discarded, so nothing is returned to the caller.
		ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
