/*
 * Serializable holder for an edit flag, a selected data source id and a row limit that starts at
 * 25.
 */
package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;

public class XdtsTempContext implements Serializable {
	private static final long serialVersionUID = -7212886903806038987L;

	public boolean isEdit;
	public long dataSourceId;
	public int rowLimit = 25;
}
