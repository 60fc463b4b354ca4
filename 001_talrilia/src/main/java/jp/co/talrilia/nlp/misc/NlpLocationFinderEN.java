/*
 * Loads an OpenNLP English tokenizer and location name-finder model from classpath resources, then
 * finds location names in free text and logs each one. init() must run before find, because find
 * uses the tokenizer and name finder that init() builds. find returns nothing; each hit only goes
 * to the debug log. The protected init(InputStream) separately reads CSV rows into nounMap, each
 * row becoming one word with a fixed score of 2.
 */
package jp.co.talrilia.nlp.misc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.Tokenizer;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

public class NlpLocationFinderEN extends BcLoggableObject{
	protected TokenizerModel		tokenizerModel;
	protected Tokenizer				tokenizer;
	protected TokenNameFinderModel	tokenNameFinderModel;
	protected NameFinderME			nameFinder;
	protected Map<String, NlpWord>	nounMap;
	
	public void init() throws Exception{
		getLogger().info("Building tokenizer... en-token-1.5.bin");
		// The resource name is resolved against this class's package, and try-with-resources
		// closes the stream once the model has been read.
		try(InputStream is = this.getClass().getResourceAsStream("en-token-1.5.bin")){
			tokenizerModel = new TokenizerModel(is);
		}
		tokenizer = new TokenizerME(tokenizerModel);
		
		try(InputStream is = this.getClass().getResourceAsStream("en-ner-location.bin")){
			tokenNameFinderModel = new TokenNameFinderModel(is);
		}
		nameFinder = new NameFinderME(tokenNameFinderModel);
	}

	protected void init(InputStream is) throws Exception{
		InputStreamReader inputStreamReader = new InputStreamReader(is, BcConstants.charset);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		BcTableModel tableModel = BcCsvToTable.getInstance().csvToTable(inputStreamReader, -1);
		// LinkedHashMap keeps CSV row order; a repeated key replaces the earlier word but keeps
		// its first position.
		nounMap = new LinkedHashMap<>();
		for(int i = 0; i < tableModel.getRowCount(); i++){
			NlpWord noun = new NlpWord();
			// Columns 0, 1 and 2 hold key, text and reading; a cell that is not a String throws
			// ClassCastException.
			noun.key = (String)tableModel.getValueAt(i, 0);
			noun.text = (String)tableModel.getValueAt(i, 1);
			noun.reading = (String)tableModel.getValueAt(i, 2);
			noun.score = 2;
			nounMap.put(noun.key, noun);
		}
		getLogger().debug("NlpPersonNameFinderEN:nounMap.size()=" + nounMap.size());
	}
	
	public void find(String src) throws Exception
	{
		//Tokenize our request.
		String[] tokens = tokenizer.tokenize(src);

		//Findout names in given request.
		Span nameSpans[] = nameFinder.find(tokens);
		for( int si = 0; si < nameSpans.length; si ++)
		{
			// Span end is exclusive, as copyOfRange expects: tokens [I, live, in, New, York] with
			// span 3..5 give "New York".
			String name = String.join(" ", Arrays.copyOfRange(tokens, nameSpans[si].getStart(), nameSpans[si].getEnd()));
			
			getLogger().debug("personName.getName()=" + name);
		}
	}
}
