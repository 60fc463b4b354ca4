package jp.co.talrilia.module.xsys.server;

import java.util.UUID;

import org.jobrunr.jobs.lambdas.JobRequest;

/**
 * システムジョブ (xsys_job) を1回実行する JobRunr の要求。JobRunr が保存して XsysJobRequestHandler に渡す。
 */
public class JbrnJobRequest implements JobRequest {

	/** 要求ID (ログ用) */
	private String id;

	/** 実行するジョブのID (xsys_job.id) */
	public long xsysJobId;

	/** JobRunr が保存した要求を読み戻すときに使う */
	public JbrnJobRequest() {
	}

	public JbrnJobRequest(long xsysJobId) {
		this.id = UUID.randomUUID().toString();
		this.xsysJobId = xsysJobId;
	}

	/** @return 要求ID */
	public String getId() {
		return id;
	}

	@Override
	public Class<XsysJobRequestHandler> getJobRequestHandler() {
		return XsysJobRequestHandler.class;
	}
}
