/*
 * Combo box of file-handle configs, optionally headed by a placeholder entity with id -1 that
 * stands for no choice. getEntityId and setEntityId translate between the selection and an id.
 */
package jp.co.talrilia.module.xfil.fx;

import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;

class XfilFileHandleConfigComboBox extends FxComboBox<XfilFileHandleConfig> {

	XfilFileHandleConfig nullEnetity = new XfilFileHandleConfig();

	public XfilFileHandleConfigComboBox(List<XfilFileHandleConfig> enetityList, boolean notSpecified) throws Exception {

		nullEnetity.id = -1;

		for (int i = 0; i < enetityList.size(); i++) {
			XfilFileHandleConfig enetity = enetityList.get(i);
			getItems().add(enetity);
		}
		if (notSpecified == true) {
			// The placeholder goes first and starts selected only when notSpecified is true.
			getItems().add(0, nullEnetity);
			getSelectionModel().select(nullEnetity);
		}

	}

	@Override
	public String toStringForList(XfilFileHandleConfig value) {
		String strValue = null;
		// Only positive ids get an ID label, so id 3 named foo shows "ID=3: foo"; an id of 0 or
		// below shows the not-specified word.
		if (value.id > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("ID=" + value.id + ": ");
			if (!BcStringUtil.isEmpty(value.name)) {
				sb.append(value.name);
			}
			strValue = sb.toString();
		} else {
			strValue = BcWords.getInstance().notSpecified;
		}
		return strValue;
	}

	public long getEntityId() {
		XfilFileHandleConfig enetity = getSelectionModel().getSelectedItem();
		if (enetity != null) {
			return enetity.id;
		}
		// With nothing selected, the placeholder's -1 is returned.
		return nullEnetity.id;
	}

	public void setEntityId(long enetityId) {
		for (XfilFileHandleConfig enetity : getItems()) {
			if (enetity.id == enetityId) {
				getSelectionModel().select(enetity);
				return;
			}
		}
		// 該当なしの場合は未指定を選択
		getSelectionModel().select(nullEnetity);
	}

}
