/*
 * Serves remote requests for timers. It lists timers as a table read through a handle, and it
 * saves a timer after filling in its add and update times. Each method uses the call's session and
 * writes its result into the response.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.Calendar;

import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.dao.XdtsTimerDAO;
import jp.co.talrilia.module.xdts.model.XdtsTimer;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf3.rmo.ScfSqlUtil;

/**
 * タイマーのRMO
 */
public class XdtsTimerRMO extends RmiAbstractRMO {

	public static enum Method implements RmiRemoteMethod {
		/** 一覧の表 (表の読み込み) */
		list,
		/** タイマーの保存 */
		putTimer,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * タイマー一覧の表 (開始日時の順)。応答は XdtsProfileRMO.profileList と同じく、ハンドルID ("hId")、
	 * カラム ("tableColumnList")、表の情報 ("tb_ctx")、行数 ("tb_rs")。
	 */
	public void list(RmiRmoArgument rmoArg) throws Exception {
		// id breaks ties, so timers with the same start time keep a stable order.
		String query = "SELECT id, name_, start_date_time, add_date_time, update_date_time FROM "
			+ XdtsTimerDAO.getInstance().getTableName() + " ORDER BY start_date_time, id";
		ScfSqlUtil.generalList(rmoArg, query, new BcTableContext());
	}

	/**
	 * 要求: タイマー。登録日時 (新規のとき) と更新日時を付けて保存する。応答: 保存したタイマー (新規ならIDが付く)
	 */
	public void putTimer(RmiRmoArgument rmoArg) throws Exception {
		XdtsTimer timer = (XdtsTimer) rmoArg.getRequest().getData();
		Calendar now = Calendar.getInstance();
		// Only a timer with id 0 or less counts as new; an existing timer keeps the addDateTime
		// sent by the client.
		if (timer.id <= 0) {
			timer.addDateTime = now;
		}
		// One Calendar instance is used, so a new timer gets equal add and update times.
		timer.updateDateTime = now;
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		XdtsTimerDAO.getInstance().putEntity(dtsSession, timer);
		rmoArg.getRespons().addData(timer);
	}
}
