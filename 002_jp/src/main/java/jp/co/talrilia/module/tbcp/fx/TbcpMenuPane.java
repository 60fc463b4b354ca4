/*
 * Menu entry for the CSV comparison module: a single 220 by 32 button, aligned top-center, that
 * opens a new window holding a fresh TbcpInstructionPane on each click. The window title is the
 * module title. Building the pane also shows the shared task monitor. The menu bar hook adds
 * nothing, and the icon comes from a fixed image file.
 */
package jp.co.talrilia.module.tbcp.fx;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.module.tbcp.common.TbcpWords;
import jp.co.talrilia.module.xsys.fx.XysMenuIF;
import jp.co.talrilia.scf4.fx.HfxTaskMonitor;

public class TbcpMenuPane extends FxBorderPane implements XysMenuIF {

	VBox vBox = new VBox(8);

	Button compareButton = new Button(TbcpWords.getInstance().compare_CSV_files);

	// ボタンサイズ
	double bw = 220;
	double bh = 32;

	public TbcpMenuPane() throws Exception {
		initComponant();
	}

	protected void initComponant() throws Exception {
		{
			// 比較ボタン
			compareButton.setOnAction(actionEventHandler);
			compareButton.setPrefSize(bw, bh);
			vBox.getChildren().add(compareButton);
		}

		{
			// 中央に寄せる
			vBox.setAlignment(Pos.TOP_CENTER);
			setCenter(vBox);
		}

		// タスクモニターを表示
		HfxTaskMonitor.getInstance().show();
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == compareButton) {
			// 指示パネルを生成して、ウィンドウに表示
			Stage stage = new FxStage();
			stage.setTitle(getTitle());
			// A new instruction pane is built on every click, so several comparison windows can be
			// open at once, each with its own inputs and logger.
			stage.setScene(new FxScene(new TbcpInstructionPane()));
			stage.show();
		}
	}

	@Override
	public String getTitle() throws Exception {
		return TbcpWords.getInstance().compare_CSV_files;
	}

	@Override
	public void setMenu(MenuBar menuBar) throws Exception {

	}

	@Override
	public ImageView getImageView() throws Exception {
		return FxImageHelper.createImageView_icon("schedule_64x64.png");
	}

}
