/*
 * Subclass of the shared SQL parser that overrides the table visit hook to do nothing but log each
 * table and its class name at debug level.
 */
package jp.co.talrilia.module.xdts.server;

import jp.co.talrilia.module.xdts.common.XdtsSqlParser;

import net.sf.jsqlparser.schema.Table;

class XdtsSqlParser2 extends XdtsSqlParser {

	@Override
	protected void visitTabale(Table table) throws Exception {
		getLogger().debug("[Table]=" + table + " class=" + table.getClass().getSimpleName());
	}
}
