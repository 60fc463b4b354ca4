/*
 * Extends XdtsProfileTableModel by one column over the parent's count and serves column index 6
 * from booleanList rather than from the parent model.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.util.BcCollectionUtil;

@SuppressWarnings("serial")
class XdtsProfileTableModel2 extends XdtsProfileTableModel {


	List<Boolean> booleanList = new ArrayList<>();

	public XdtsProfileTableModel2() throws Exception {
	}

	@Override
	public int getColumnCount() {
		return super.getColumnCount() + 1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object tmp = null;
		if(columnIndex == 6){
			
			// Before the read, booleanList is filled with false up to rowIndex + 1 entries, for
			// example to 4 when row 3 is read first, so rows never set read as false.
			if(booleanList.size() < rowIndex + 1){
				BcCollectionUtil.fill(booleanList, rowIndex + 1,false);
			}
			Boolean bool = booleanList.get(rowIndex);
			
			tmp = bool;
		}else{
			tmp = super.getValueAt(rowIndex, columnIndex);	
		}
		return tmp;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == 6){
			if(booleanList.size() < rowIndex + 1){
				BcCollectionUtil.fill(booleanList, rowIndex + 1,false);
			}
			// Only column 6 is stored here; a value that is not a Boolean makes the cast throw
			// ClassCastException.
			booleanList.set(rowIndex, (Boolean)aValue);
		}
	}

	
}
