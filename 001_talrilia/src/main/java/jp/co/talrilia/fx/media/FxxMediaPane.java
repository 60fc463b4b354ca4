/*
 * Puts one MediaView in the center of a BorderPane and binds its fit size to the pane, so the
 * media scales with the pane while keeping its aspect ratio.
 */
package jp.co.talrilia.fx.media;

import javafx.scene.layout.BorderPane;
import javafx.scene.media.MediaView;

/**
 * 動画・音声を表示するパネル（中央に MediaView、大きさはパネルに合わせる）。
 */
public class FxxMediaPane extends BorderPane {

	/** 表示する MediaView（mediaView.setMediaPlayer で再生する） */
	public final MediaView mediaView = new MediaView();

	public FxxMediaPane() {
		mediaView.setPreserveRatio(true);
		mediaView.fitWidthProperty().bind(widthProperty());
		mediaView.fitHeightProperty().bind(heightProperty());
		setCenter(mediaView);
	}
}
