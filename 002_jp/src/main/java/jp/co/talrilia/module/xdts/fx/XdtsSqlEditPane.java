/*
 * SQL text editor with a template combo box above it. Choosing a template appends its text and a
 * semicolon to the text area, starting a new line when the area already holds text. getSql and
 * setSql read and replace the whole area. isCompleted and uiEventHandler are public so the owning
 * window can set and read them.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.layout.VBox;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.layout.FxBorderPane;

/**
 *<pre>
 * SQL編集クラス
 *</pre>
 */
public class XdtsSqlEditPane extends FxBorderPane {

	/** 垂直BOX **/
	protected VBox vBox = new VBox();
	/** テンプレートセレクトボックス **/
	protected FxComboBox templeteComboBox = new FxComboBox();
	/** SQLエリア **/
	public FxTextArea sqlTextArea = new FxTextArea();
	/** XDTSイベントハンドラー **/
	public XdtsUiEventHandler uiEventHandler;
	/** 完了フラグ **/
	public boolean isCompleted;
	/** テンプレート **/
	String[] templete = new String[] {
			  "TRUNCATE ${tableName}"
			, "DELETE FROM ${tableName}"
			, "DROP TABLE ${tableName}"
			, "GRANT ALL ON TABLE ${tableName} TO role"
			, "GRANT SELECT, UPDATE, INSERT ON ${tableName} TO role"
			, "REVOKE ALL ON ${tableName} FROM role"
			, "REVOKE SELECT, UPDATE, INSERT ON ${tableName} FROM role"
	};


	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsSqlEditPane() throws Exception {

		initComponent();
	}

	/**
	 *<pre>
	 * コンポーネントを配置する
	 *</pre>
	 */
	protected void initComponent() throws Exception {

		// テンプレートセレクトボックス
		templeteComboBox.valueProperty().addListener(new ChangeListener<String>() {

			// A ChangeListener fires only when the value actually changes, so picking the template
			// already selected appends nothing.
			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {

				// Example: with "DROP TABLE ${tableName};" in the area, picking the first template
				// gives that text, a line separator, then "TRUNCATE ${tableName};". Placeholders
				// such as ${tableName} and role are inserted unchanged.
				if (!BcStringUtil.isEmpty(sqlTextArea.getText())) {
					sqlTextArea.appendText(BcRuntimeUtil.lineSeparator);
				}
				sqlTextArea.appendText(newValue);
				sqlTextArea.appendText(BcStringUtil.SEMICOLON_STR);
			}
		});
		templeteComboBox.setPrefWidth(400);
		// Adding items does not change the combo box value, so filling the list appends nothing to
		// the text area.
		for (int i = 0; i < templete.length; i++) {
			templeteComboBox.getItems().add(templete[i]);
		}
		vBox.getChildren().add(templeteComboBox);
		this.setTop(vBox);

		// SQLエリア
		this.setCenter(sqlTextArea);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		// Any action event handled here resets isCompleted to false.
		isCompleted = false;
	}

	/**
	 *<pre>
	 * SQLを取得する
	 *</pre>
	 * @return SQL
	 */
	public String getSql() {
		return sqlTextArea.getText();
	}

	/**
	 *<pre>
	 * SQLをセットする
	 *</pre>
	 * @param sql SQL
	 */
	public void setSql(String sql) {
		sqlTextArea.setText(sql);
	}
}
