/*
 * Serializable holder naming a profile, a data source and one schema object by its kind and id.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.Serializable;

import jp.co.talrilia.module.xdts.common.XdtsConstants;

public class XdtsWebParm implements Serializable {

	public int profileId;
	public long dataSourceId;
	public XdtsConstants.SchemaObjectType schemaObjectType;
	public String schemaObjectId;
}
