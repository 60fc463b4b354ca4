/*
 * Checks each persistent field of an entity against the metadata that Y_ApcmFxUtil3.createMmd
 * builds for it. Each field gets at most one error: either it is required and empty, or it is a
 * String longer than its data size.
 */
package jp.co.talrilia.module.xsys.validation;

import java.lang.reflect.Field;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.model.fx.Y_ApcmFxUtil3;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.persistence.OrmPersistenceUtil;

/**
 * 画面で入力したエンティティの検査。項目の指定 (ApcmFieldInput の required、ApcmFieldAnnotation の dataSize)
 * に従い、必須の項目が空のもの、文字列が長さを超えるものをエラーにする。
 */
public class XsysValidator {

	private static final XsysValidator instance = new XsysValidator();

	private XsysValidator() {
	}

	public static XsysValidator getInstance() {
		return instance;
	}

	/**
	 * エンティティの永続化する項目を検査する。
	 * @return 結果 (エラーのメッセージは項目の表示名、無ければフィールド名で作る)
	 */
	public BcResult validateForGui(Object entity) throws Exception {
		BcResult result = new BcResult();
		// This may be null when the class lacks the annotation, and it is passed on to createMmd
		// as is.
		OrmPersistenceEntity persistenceEntity = entity.getClass().getAnnotation(OrmPersistenceEntity.class);
		for (Field field : OrmPersistenceUtil.getPersistenceFieldList(entity.getClass())) {
			MmdField mmdField = Y_ApcmFxUtil3.createMmd(field, persistenceEntity, null);
			String name = BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName) ? field.getName() : mmdField.fieldDisplay.displayName;
			Object value = field.get(entity);
			// The required check comes first, so an empty required field never also gets a length
			// error.
			if (mmdField.required && BcStringUtil.isEmpty(value)) {
				result.addError(BcMessageCreator.getInstance().bindMessage(BcWords.getInstance().$_is_required, name));
			} else if (mmdField.dataSize > 0 && value instanceof String && ((String) value).length() > mmdField.dataSize) {
				result.addError(name + ": " + ((String) value).length() + " > " + mmdField.dataSize);
			}
		}
		return result;
	}
}
