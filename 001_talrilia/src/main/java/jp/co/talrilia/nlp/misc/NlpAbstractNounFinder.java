/*
 * Abstract base that gives NlpNounFinder implementations BcLoggableObject's logging.
 */
package jp.co.talrilia.nlp.misc;

import jp.co.talrilia.base.log.BcLoggableObject;

public abstract class NlpAbstractNounFinder extends BcLoggableObject implements NlpNounFinder {
}
