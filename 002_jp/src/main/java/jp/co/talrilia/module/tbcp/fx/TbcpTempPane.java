/*
 * Window content that shows a given FxTableView in the center with a single OK button and opens it
 * in its own stage. The difference map is stored on the pane.
 */
package jp.co.talrilia.module.tbcp.fx;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.util.BcDifference;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxUtil;

public class TbcpTempPane extends FxDecoratePane {

	Map<String, BcDifference> diffMap;

	public TbcpTempPane(FxTableView tableView, Map<String, BcDifference> diffMap) throws Exception {
		this.diffMap = diffMap;
		createButton(BcWords.getInstance().ok);
		this.setCenter(tableView);
		FxUtil.defaultInitialize(this);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
	}

	public void show() throws Exception {
		Stage stage = new FxStage();
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {

			}
		});

		// Each show call builds a new stage and scene around this pane.
		FxScene scene = new FxScene(this);
		stage.setScene(scene);
		// The size is fixed at 800 by 600 whatever the table content.
		stage.setWidth(800);
		stage.setHeight(600);
		stage.show();
	}
}
