/*
 * Contract for a finder that scans wrapped tokens and returns what it recognises.
 */
package jp.co.talrilia.nlp.misc;

import java.util.List;

import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpTokenWrap;

public interface NlpModule {
	
	List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception;
	
}
