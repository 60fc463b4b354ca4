/*
 * Interface whose conv hook does nothing unless an implementer overrides it.
 */
package jp.co.talrilia.sql.context;

import jp.co.talrilia.base.mmd.MmdModel;

public interface XsqlConverter {

	default void conv(MmdModel model) {

	}
}
