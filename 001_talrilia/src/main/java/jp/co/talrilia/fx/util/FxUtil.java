/*
 * Static helpers shared by screens: button factories with an optional icon and handler, window
 * lookup and sizing, file chooser setup from a path, and recursive setters that walk a node's
 * children to apply padding, button width, font or editability. Every button factory goes through
 * createButton, taking captions from BcWords and icons from FxImageHelper, so a missing icon file
 * shows as the transparent placeholder.
 */
package jp.co.talrilia.fx.util;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;

/**
 * 画面共通の処理（ボタン作成、ウインドウ位置、ノードツリーへの一括設定）。
 */
public class FxUtil {

	/** 標準の余白（ピクセル） */
	static final double PADDING_DEFAULT = 8;

	/** ボタンの最小幅（ピクセル）。並んだボタンの幅をそろえる */
	static final double BUTTON_MIN_WIDTH = 80;

	private FxUtil() {
	}

	// ボタン

	/**
	 * ボタンを作る。アイコン名が null でなければアイコンを付け、ハンドラが null でなければアクションに設定する。
	 */
	static FxButton createButton(String text, String iconName, EventHandler<ActionEvent> handler) {
		FxButton button = new FxButton(text);
		if (iconName != null) {
			// The icon is scaled down to 16 pixels whatever its file size, for example the 64x64
			// cancel image.
			button.setGraphic(FxImageHelper.createImageView_icon(iconName));
		}
		if (handler != null) {
			button.setOnAction(handler);
		}
		return button;
	}

	/** OK ボタン（文字を指定） */
	public static FxButton createOkButton(String text, EventHandler<ActionEvent> handler) {
		// The OK button carries no icon.
		return createButton(text, null, handler);
	}

	/** キャンセルボタン（文字を指定） */
	public static FxButton createCancelButton(String text, EventHandler<ActionEvent> handler) {
		return createButton(text, "cancel_64x64.png", handler);
	}

	/** キャンセルボタン */
	public static FxButton createCancelButton() {
		// No handler is attached here or in the factories below that pass null; the caller sets
		// one with setOnAction.
		return createCancelButton(BcWords.getInstance().cancel, null);
	}

	/** 閉じるボタン */
	public static FxButton createCloseButton() {
		// The close button uses the same icon as cancel.
		return createButton(BcWords.getInstance().close, "cancel_64x64.png", null);
	}

	/** 追加ボタン */
	public static FxButton createAddButton() {
		return createButton(BcWords.getInstance().add, "add_64x64.png", null);
	}

	/** 完了（登録）ボタン */
	public static FxButton createCompletionButton() {
		return createButton(BcWords.getInstance().completion, null, null);
	}

	/** 実行ボタン */
	public static FxButton createExecuteButton() {
		return createButton(BcWords.getInstance().execute, null, null);
	}

	/** 開始ボタン */
	public static FxButton createStartButton() {
		return createButton(BcWords.getInstance().start, null, null);
	}

	/** 停止ボタン */
	public static FxButton createStopButton() {
		return createButton(BcWords.getInstance().stop, "sign_forbidden_64x64.png", null);
	}

	/** ファイル参照ボタン（「...」） */
	public static FxButton createBrowsButton(EventHandler<ActionEvent> handler) {
		// The caption is a literal three dots rather than a BcWords entry.
		return createButton("...", "folder_closed_64x64.png", handler);
	}

	// ウインドウ

	/**
	 * ノード、シーン、ウインドウのいずれかから、それが載っているウインドウを返す。分からなければ null。
	 */
	public static Window getWindow(Object obj) {
		// Checks are made for Window, then Scene, then Node. A node not yet in a scene, a scene
		// not yet in a window, null, and any other type all give null.
		if (obj instanceof Window) {
			return (Window) obj;
		}
		if (obj instanceof Scene) {
			return ((Scene) obj).getWindow();
		}
		if (obj instanceof Node) {
			Scene scene = ((Node) obj).getScene();
			return scene == null ? null : scene.getWindow();
		}
		return null;
	}

	/**
	 * ウインドウの位置と大きさを設定する。
	 */
	public static void setWindowLocation(Window window, double x, double y, double width, double height) {
		window.setX(x);
		window.setY(y);
		window.setWidth(width);
		window.setHeight(height);
	}

	/**
	 * ウインドウの大きさを設定する。center が true なら画面の中央に置く。
	 */
	public static void setWindowSize(Window window, double width, double height, boolean center) {
		window.setWidth(width);
		window.setHeight(height);
		if (center) {
			// Centering runs after the size is set, so the window is centered at its new size.
			window.centerOnScreen();
		}
	}

	/**
	 * ステージの幅を固定する。
	 */
	public static void setFixedWidth(Stage stage, double width) {
		// Min and max are set to the same width so the user cannot resize horizontally; the width
		// is set last so the current size matches.
		stage.setMinWidth(width);
		stage.setMaxWidth(width);
		stage.setWidth(width);
	}

	/**
	 * ファイル選択ダイアログの初期フォルダと初期ファイル名をパスから設定する。
	 * パスが空か、そのフォルダが無いときは設定しない。
	 */
	public static void initFileChooser(FileChooser fileChooser, String path) {
		// A null or blank path leaves the chooser unchanged.
		if (path == null || path.isBlank()) {
			return;
		}
		File file = new File(path.trim());
		// A path naming a directory uses that directory; any other path uses its parent, so a file
		// that does not exist yet still selects its folder if the folder exists.
		File dir = file.isDirectory() ? file : file.getParentFile();
		// A bare name such as "out.csv" has no parent, so no folder is set for it.
		if (dir != null && dir.isDirectory()) {
			fileChooser.setInitialDirectory(dir);
		}
		// The initial file name is set only for an existing regular file, so a new file's name is
		// not filled in.
		if (file.isFile()) {
			fileChooser.setInitialFileName(file.getName());
		}
	}

	// ノードツリー

	/**
	 * 画面の標準設定をする: 余白を付け、ツリー内のボタンの最小幅をそろえる。
	 */
	public static void defaultInitialize(Node node) {
		// Padding is applied only to the top node, while button widths are applied throughout its
		// subtree.
		if (node instanceof Region) {
			setPaddingDefault((Region) node);
		}
		setButtonMinWidth(node);
	}

	private static void setButtonMinWidth(Node node) {
		// Only the minimum width is raised to 80, so narrow buttons grow and wider ones keep their
		// size.
		if (node instanceof ButtonBase) {
			((ButtonBase) node).setMinWidth(BUTTON_MIN_WIDTH);
		}
		if (node instanceof Parent) {
			// Only nodes present as children at call time are visited; nodes added later keep
			// their defaults.
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				setButtonMinWidth(child);
			}
		}
	}

	/**
	 * 標準の余白を付ける。
	 */
	public static void setPaddingDefault(Region region) {
		// The same 8-pixel inset is used on all four sides.
		region.setPadding(new Insets(PADDING_DEFAULT));
	}

	/**
	 * ツリー内の文字を持つノード（ラベル、ボタン、入力欄）すべてにフォントを設定する。
	 */
	public static void setFont(Node node, Font font) {
		// Labeled covers labels and buttons, and TextInputControl covers text fields and areas;
		// other nodes are left unchanged, but their children are still visited.
		if (node instanceof Labeled) {
			((Labeled) node).setFont(font);
		} else if (node instanceof TextInputControl) {
			((TextInputControl) node).setFont(font);
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				setFont(child, font);
			}
		}
	}

	/**
	 * ツリー内の入力欄すべての編集可否を設定する。
	 */
	public static void setEditable(Node node, boolean editable) {
		// Only text input controls change; other controls such as checkboxes keep their state.
		if (node instanceof TextInputControl) {
			((TextInputControl) node).setEditable(editable);
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				setEditable(child, editable);
			}
		}
	}
}
