/*
 * Plain holder for one dictionary entry: headword, part of speech, definition, phonetic,
 * translation and example sentences. It is filled by setters and read by getters, with no checks;
 * unset fields stay null.
 */
package cn.com.dranerio.domain;

import java.util.List;

/**
 * 词典词条
 */
public class Dict {
	private String word;
	private String pos;
	private String definition;
	private String phonetic;
	private String translation;
	/**
	 * The setter stores the given list reference and the getter returns it, so caller and entry
	 * share one list.
	 */
	private List<Sent> sentences;

	public String getTranslation() {
		return translation;
	}

	public String getWord() {
		return word;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public String getDefinition() {
		return definition;
	}

	public String getPos() {
		return pos;
	}

	public List<Sent> getSentences() {
		return sentences;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setDefinition(String mean) {
		this.definition = mean;
	}

	public void setPhonetic(String pron) {
		this.phonetic = pron;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setSentences(List<Sent> sents) {
		this.sentences = sents;
	}

}
