/*
 * Compares two strings position by position and returns each differing run as an NlpNoun range,
 * and cuts such a range back out of a string; it also holds the command-line flags and a default
 * condition factory. diff and substring share one rule: endIndex is exclusive, and -1 means the
 * range runs to the end of the string.
 */
package jp.co.talrilia.module.tbcp.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.nlp.model.NlpNoun;

public final class TbcpConstants {
	
	private TbcpConstants(){}
	
	/**
	 * Each constant carries in value the literal flag text expected on the command line.
	 */
	public static enum AppArg {
		if1("-if1")
		, if2("-if2")
		, of1("-of1")
		, of2("-of2")
		, comment("-comment")
		, csv("-csv")
		;

		public final String value;
		
		private AppArg(String value){
			this.value = value;
		}
	}
	
	/**
	 * 
	 * src1とsrc2の各文字を比較して違いのある箇所をNlpNounのリストにして返す
	 * 例えばsrc1で「aoiueo」とsrc2「aaiu」があった場合は
	 * nounList[0]にbeginIndex=1,endIndex=2が入る
	 * nounList[1]にbeginIndex=4,endIndex=-1が入る
	 * となる
	 * 
	 * @param src1
	 * @param src2
	 * @return
	 * @throws Exception
	 */
	public static List<NlpNoun> diff(String src1, String src2) throws Exception{
		
		char char1=0;
		char char2=0;
		
		int lengthMin = Math.min(src1.length(), src2.length());
		int lengthGap = Math.max(src1.length(), src2.length()) - lengthMin;
		
		List<NlpNoun> nounList = new ArrayList<>();
		
		NlpNoun noun = null;
		// Only the first lengthMin positions are compared. An open noun is closed at the next
		// equal position, which becomes its exclusive end, so equal strings give an empty list.
		for(int i=0; i < lengthMin; i++){
			char1 = src1.charAt(i);
			char2 = src2.charAt(i);
			if(char1 == char2){
				if(noun != null){
					noun.endIndex = i;
					nounList.add(noun);
					noun = null;
				}
			}else{
				if(noun == null){
					noun = new NlpNoun();
					noun.beginIndex = i;
					noun.endIndex = -1;
				}
			}
		}
		
		if(noun != null){
			nounList.add(noun);
		}
		
		// A run still open here already has endIndex -1 and so covers the longer string's tail, so
		// no extra entry is added: for "ab" and "axyz" the only entry is beginIndex=1,
		// endIndex=-1.
		if((noun == null) || (noun != null && noun.endIndex >= 0)){
			if(lengthGap > 0){
				noun = new NlpNoun();
				noun.beginIndex = lengthMin;
				noun.endIndex = -1;
				nounList.add(noun);
			}
		}
		
		return nounList;
	}
	
	/**
	 * 
	 * srcのnoun.beginIndex ~ noun.endIndexの文字列を取り出す
	 * src=「hogehoge」noun.beginIndex=0,endIndex=4の場合は「hoge」となる
	 * 
	 * @param src
	 * @param noun
	 * @return
	 * @throws Exception
	 */
	public static String substring(String src, NlpNoun noun) throws Exception{
		
		String str = null;
		// A range that starts at or past the end returns an empty string instead of throwing, as
		// happens when the tail entry from diff is applied to the shorter string.
		if(src.length() <= noun.beginIndex){
			return "";
		}
		
		if(noun.endIndex >= 0){
			// 末尾ではなく途中に差異があった場合はendIndexが指定されている
			str = src.substring(noun.beginIndex, noun.endIndex);
		}else{
			// 比較対象の末尾まで差異がずっと続いた場合はendIndexは-1となる
			str = src.substring(noun.beginIndex);
		}
		return str;
	}
	
	/**
	 * 
	 * @param forDesktop
	 * @return
	 */
	public static TbcpCondition createCondition(boolean forDesktop){
		
		TbcpCondition condition = new TbcpCondition();
		condition.workbook = forDesktop;
		condition.csv = false;
		condition.comment = false;
		
		condition.fileOpen = forDesktop;
		return condition;
	}
}
