/*
 * A single desktop window that hosts a TbcpInstructionPane as its content and sizes the window to
 * 1160 by 420. init creates the pane and sets it as content before the superclass init runs. The
 * inner subclass routes the pane's close action to this desktop's own exitAction.
 */
package jp.co.talrilia.module.tbcp.fx;

import javafx.stage.Window;

import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.fx.XsysAbstractDesktopPane;

public class TbcpDesktopPane extends XsysAbstractDesktopPane {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static TbcpDesktopPane instance = new TbcpDesktopPane();

	public static TbcpDesktopPane getInstance() throws Exception {
		return instance;
	}

	private TbcpDesktopPane() {

	}

	InnerInstructionPane instructionPane;

	@Override
	protected void init() throws Exception {
		instructionPane = new InnerInstructionPane();

		// インスタンスをセットする
		setContentNode(instructionPane);
		// デフォルト設定を行う
		super.init();
	}

	@Override
	protected void setWindowLocation(Window window) throws Exception {
		FxUtil.setWindowSize(window, 1160, 420, true);
	}

	class InnerInstructionPane extends TbcpInstructionPane {
		public InnerInstructionPane() throws Exception {
		}

		@Override
		protected void exitAction() throws Exception {
			// Qualified with TbcpDesktopPane.this because an unqualified call would resolve to the
			// inner pane's own exitAction and recurse.
			TbcpDesktopPane.this.exitAction();
		}
	}

	public static void show2() throws Exception {
		getInstance().show();
	}
}
