/*
 * Static helpers for the schema object tree: setPath1 files an item under nested folder nodes
 * built from a slash-separated group path, getGroupPath reads that path back from a folder node,
 * and createExtractionCondition fetches a per-table extraction condition and reports failure in a
 * dialog. The shared comparator1 both finds an existing folder by name and orders folders among
 * their siblings, so lookup and ordering agree on folders first with case-insensitive names.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.scene.Node;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcRegexUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.tree.FxTreeFolder;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.tree.FxTreeItemHelperImpl;
import jp.co.talrilia.fx.tree.FxTreeUtil;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.stub.XdtsExtractionConditionStub;

public final class XdtsObjectTreeUtil extends FxBorderPane{

	private XdtsObjectTreeUtil() {
	}

	/**
	 * It keeps no fields, so one instance serves every call.
	 */
	static InnerComparator1 comparator1 = new InnerComparator1();
	
	/**
	 * オブジェクトツリーのパスを作成する
	 * @param treeItem オブジェクトのツリー
	 * @param startTreeItem 開始位置
	 * @param groupPath テーブルグループのパス
	 * @param treeItemHelper ツリーの生成
	 * @param itemComparator オブジェクトのソート
	 * @throws Exception すべてのエラー
	 */
	public static void setPath1( //
			FxTreeItem treeItem, //
			FxTreeItem startTreeItem,//
			String groupPath,//
			FxTreeItemHelperImpl treeItemHelper,//
			Comparator itemComparator) throws Exception {
		
		// parentTreeItem moves down one folder per path segment and ends at the folder that
		// receives treeItem; when groupPath is empty it stays at startTreeItem.
		FxTreeItem parentTreeItem =startTreeItem;
		
		// The separator goes through BcRegexUtil.escapEncode before splitting, so the solidus is
		// matched as a literal character.
		if(!BcStringUtil.isEmpty(groupPath)){
			// /で区切る
			String[] elemnts = BcStringUtil.split(groupPath,BcRegexUtil.escapEncode( BcUnicode.solidus.string));
			
			for(int j=0;j<elemnts.length;j++){
				String group= elemnts[j];
				
				// 同じGroupが存在しないか検索
				List<FxTreeItem> findTreeItemList = FxTreeUtil.findByValue( //
						parentTreeItem.getChildren(),//
						Arrays.asList(group),//
						comparator1);
				
				// findByValue is given comparator1, which compares a segment string with folder
				// names ignoring case, so "Sales" reuses a folder named "sales"; only segments
				// with no match create a new folder.
				if(findTreeItemList.size() <= 0){
					FxTreeItem tmpTreeItem = treeItemHelper.creaeTreeItem();
					
					// Each folder created here stores the prefix of groupPath up to its own
					// segment. For "a/b", a newly created a holds "a" and b holds "a/b".
					String folderPath = (j == elemnts.length - 1) ? groupPath
							: String.join(BcUnicode.solidus.string, Arrays.copyOfRange(elemnts, 0, j + 1));
					FxTreeFolder treeFolder = new FxTreeFolder(group, folderPath);
					tmpTreeItem.setValue(treeFolder);
					tmpTreeItem.setGraphic(FxImageHelper.createImageView_icon("folder_closed_64x64.png"));
					
					parentTreeItem.getChildren().add(tmpTreeItem);
					// Re-sorting after each insert keeps folders ahead of other items and in name
					// order, the same order comparator1 uses for lookups.
					parentTreeItem.getChildren().sort(comparator1);
					parentTreeItem = tmpTreeItem;
				}else{
					parentTreeItem = BcCollectionUtil.getFirst(findTreeItemList);
				}
			}
		}
		
		// テーブルを追加
		parentTreeItem.getChildren().add(treeItem);
		// The filed item is sorted with the caller's itemComparator instead, so its place among
		// siblings follows that comparator.
		Collections.sort(parentTreeItem.getChildren(),itemComparator);

	}

	/**
	 * treeItemからgroupPathを取得する
	 * @param treeItem オブジェクトのツリー
	 * @return テーブルグループのパス
	 * @throws Exception すべてのエラー
	 */
	public static String getGroupPath(FxTreeItem treeItem) throws Exception {
		// Stays null unless the item holds an FxTreeFolder whose userObject is a String, so
		// non-folder items give null.
		String groupPath =null;
		if(treeItem.getValue() instanceof FxTreeFolder){
			FxTreeFolder treeFolder = (FxTreeFolder) treeItem.getValue();
			if(treeFolder.userObject instanceof String){
				groupPath = (String)treeFolder.userObject;
			}
		}
		return groupPath;
	}

	/**
	 * テーブル単位の抽出条件を作成する。
	 * @param dataSourceId データソースID
	 * @param schemaObject 対象のスキーマオブジェクト
	 * @param baseNode エラーメッセージ表示の基準ノード
	 * @return 抽出条件
	 * @throws Exception すべてのエラー
	 */
	public static XdtsExtractionCondition createExtractionCondition( //
			long dataSourceId, //
			XdtsSchemaObject schemaObject,//
			Node baseNode) throws Exception {
		
		// The condition is requested for the table named by schemaObject.name1 within the data
		// source given by dataSourceId.
		BcResult result = XdtsExtractionConditionStub.getInstance().createByTable(dataSourceId, schemaObject.name1);
		if(result.hasError()){
			// エラーコードからエラーメッセージを取得します。
			String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
			
			// エラーメッセージを表示します。
			FxOptionPane.showMessageDialog(baseNode, msg, BcWords.getInstance().error, 0);
			
			// Callers must handle null, which means the error message has already been shown in a
			// dialog relative to baseNode.
			return null;
		}
		
		// On success the stub's user object is cast to XdtsExtractionCondition.
		XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition) result.getUserObject();
		return extractionCondition;
	}

	/**
	 * ツリーの項目の並びと検索の比較。フォルダ (FxTreeFolder の項目) が先、同じ側どうしは表示名の大文字小文字を区別しない順。
	 * 文字列はフォルダ名として項目と比べる (findByValue でグループのフォルダを探す)。
	 */
	static class InnerComparator1 implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			// Rank decides first: a folder item or a plain String ranks 0 and anything else 1, so
			// a folder sorts before a non-folder item whatever their names.
			int result = Integer.compare(rank(o1), rank(o2));
			if (result != 0) {
				return result;
			}
			// Ties fall to the values' text ignoring case; comparing "b" with a folder whose text
			// is "A", both rank 0 and "b" sorts after "A".
			return text(o1).compareToIgnoreCase(text(o2));
		}

		/** フォルダと文字列は 0、それ以外は 1 */
		private static int rank(Object obj) {
			if (obj instanceof FxTreeItem) {
				return ((FxTreeItem) obj).getValue() instanceof FxTreeFolder ? 0 : 1;
			}
			return obj instanceof String ? 0 : 1;
		}

		private static String text(Object obj) {
			Object value = obj instanceof FxTreeItem ? ((FxTreeItem) obj).getValue() : obj;
			// A null value compares as an empty string, so it sorts before any named entry of the
			// same rank.
			return value == null ? "" : value.toString();
		}
	}


	
}
