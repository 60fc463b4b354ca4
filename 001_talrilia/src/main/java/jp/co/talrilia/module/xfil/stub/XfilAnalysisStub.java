/*
 * Client-side singleton stub that calls the crawl RMO across RMI. Each call builds an RmiRequest
 * naming XfilCrawlRMO and one method from its Method enum. The request is sent through the agent
 * of the ScfClientContainer singleton, and the response data is cast to the expected type.
 * analysis2 sends two data items, while the list getters share the private invoke helper, which
 * sends none.
 */
package jp.co.talrilia.module.xfil.stub;

import java.util.List;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilAnalysisResult;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.rmo.XfilCrawlRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

public class XfilAnalysisStub extends ScfAbstractStub
{
	/**
	 * インスタンスホルダ
	 */
	private static final class SingletonHolder
	{
		/**
		 * The holder idiom creates the instance only on the first getInstance call, and the JVM's
		 * class initialisation makes that creation happen once.
		 */
		private static final XfilAnalysisStub instance = new XfilAnalysisStub();
	}

	/**
	 * コンストラクタ
	 */
	private XfilAnalysisStub()
	{

	}

	/**
	 * インタンスを返す
	 *
	 * @return インタンス
	 */
	public static XfilAnalysisStub getInstance()
	{
		return SingletonHolder.instance;
	}

	public XfilAnalysisResult analysis2(XfilAnalysisCondition analysisCondition, List<XfilUriEntity> uriEntityList) throws Exception
	{
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XfilCrawlRMO.class.getName());
		rmiReq.setMethodName(XfilCrawlRMO.Method.analysis2.getMethodName());
		// The data items are added in a fixed order, condition first and then the URI list, and
		// the RMO side receives them in that order.
		rmiReq.addData(analysisCondition);
		rmiReq.addData(uriEntityList);

		// RMOメソッドを実行する
		RmiRespons rmiRes = ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
		// If the response carries data of another type, this cast throws ClassCastException.
		XfilAnalysisResult analysisResult = (XfilAnalysisResult) rmiRes.getData();
		BcLogUtil.debug("#9:analysisResult=" + analysisResult);

		return analysisResult;
	}

	/** 全てのインデックスグループ (ID の順) */
	@SuppressWarnings("unchecked")
	public List<XfilIndexGroup> getIndexGroupList() throws Exception
	{
		return (List<XfilIndexGroup>) invoke(XfilCrawlRMO.Method.indexGroupList).getData();
	}

	/** 全てのクローラ (ID の順) */
	@SuppressWarnings("unchecked")
	public List<XfilCrawler> getCrawlerList() throws Exception
	{
		return (List<XfilCrawler>) invoke(XfilCrawlRMO.Method.crawlerList).getData();
	}

	/**
	 * Builds a request that names only the class and the method, with no data items, and returns
	 * the raw response for the caller to cast.
	 */
	private RmiRespons invoke(XfilCrawlRMO.Method method) throws Exception
	{
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XfilCrawlRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}
