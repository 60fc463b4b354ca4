/*
 * Shows a small form for a timer's name and start date and time, and stores it on the server. The
 * fields feed save(), which checks the input, builds a Calendar from the date and time, and sends
 * the timer through XdtsTimerStub.putTimer. actionPerformed routes the save and close buttons.
 * stagePane owns the window, which the pane closes after a save or when closed by the user.
 */
package jp.co.talrilia.module.xdts.fx;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.stage.Stage;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxDateField;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsTimer;
import jp.co.talrilia.module.xdts.stub.XdtsTimerStub;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

/**
 * タイマーの入力画面 (タイマー名と開始日時)。保存で XdtsTimerStub.putTimer を呼び、閉じる。
 * stagePane.show(owner, title) で開く。
 */
public class XdtsTimerPane extends FxDecoratePane {

	/** この画面をシーンにして開くステージペイン */
	XsysStagePane stagePane = new XsysStagePane() {
		@Override
		protected Stage createStage() throws Exception {
			// The window is built with the application icon and a starting size of 520 by 200.
			FxStage stage = new FxStage();
			FxImageHelper.setStageIcon(stage);
			FxUtil.setWindowSize(stage, 520, 200, true);
			return stage;
		}
	};

	/** 編集中のタイマー */
	XdtsTimer timer = new XdtsTimer();

	FxTextField nameField = new FxTextField();
	FxDateField startDateField = new FxDateField();
	/** 開始時刻 (HH:mm) */
	FxTextField startTimeField = new FxTextField();

	/**
	 * This field initializer passes the inherited actionEventHandler, so the button's clicks reach
	 * actionPerformed below.
	 */
	FxButton saveButton = FxUtil.createOkButton(BcWords.getInstance().ok, actionEventHandler);
	FxButton closeButton = FxUtil.createCloseButton();

	public XdtsTimerPane() throws Exception {
		FxFlowPane flowPane = new FxFlowPane(11);
		startTimeField.setPromptText("HH:mm");
		// The time field starts at midnight, so a user who only picks a date passes the time
		// check.
		startTimeField.setText("00:00");
		flowPane.addNodeUnit(new FxNodeUnit(new FxLabel(XdtsWords.getInstance().timerName), nameField));
		flowPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().start), startDateField, startTimeField));
		setCenter(flowPane);

		// The stage pane must know this pane before show() can use it as the window's content.
		stagePane.setParent(this);
		getControlPane().addControl(saveButton);
		addButton(closeButton);
		FxUtil.defaultInitialize(this);
	}

	/**
	 * The base class runs first, and then the source decides the action; other sources fall
	 * through with no action here.
	 */
	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == saveButton) {
			save();
		} else if (ev.getSource() == closeButton) {
			stagePane.close();
		}
	}

	/**
	 * 入力を確かめて保存し、閉じる。入力に誤りがあればメッセージを表示して閉じない。
	 */
	protected void save() throws Exception {
		// Both checks run before any return, so one dialog can list a missing name and a missing
		// start together.
		List<String> errorList = new ArrayList<>();
		BcWords words = BcWords.getInstance();
		String name = nameField.getText();
		if (BcStringUtil.isEmpty(name)) {
			errorList.add(BcMessageCreator.getInstance().bindMessage(words.$_is_required, XdtsWords.getInstance().timerName));
		}
		LocalDate date = startDateField.getValue();
		LocalTime time = null;
		try {
			// LocalTime.parse expects ISO local time with two-digit fields, so "07:05" or
			// "07:05:30" parse but "7:05" fails and is reported as missing.
			time = LocalTime.parse(startTimeField.getText().trim());
		} catch (DateTimeParseException ex) {
			time = null;
		}
		// A date with no valid time, or a time with no date, gives the same single message.
		if (date == null || time == null) {
			errorList.add(BcMessageCreator.getInstance().bindMessage(words.$_is_required, words.start + " (yyyy/MM/dd HH:mm)"));
		}
		if (!errorList.isEmpty()) {
			FxOptionPane.showMessageDialog(this, BcMessageCreator.getInstance().createMessage(errorList), words.error, 0);
			return;
		}
		timer.name = name;
		timer.startDateTime = Calendar.getInstance();
		// The date and time are read in the system default zone and turned into epoch
		// milliseconds.
		timer.startDateTime.setTimeInMillis(date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		// The returned timer replaces the edited one, so it carries the id and timestamps that the
		// server filled in.
		timer = XdtsTimerStub.getInstance().putTimer(timer);
		stagePane.close();
	}
}
