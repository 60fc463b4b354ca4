/*
 * Holds a serializable, publicly mutable map from string keys to token contexts.
 */
package jp.co.talrilia.module.xweb.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class XwebSessionData implements Serializable
{
    public Map<String, WbxTokenContext> tokenContextMap = new HashMap<String, WbxTokenContext>();
}
