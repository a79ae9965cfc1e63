package cn.com.dranerio.domain;

import java.util.List;

/**
 * 词典词条
 */
public class Dict {
	private String translation;
	private String word;
	private String definition;
	private String phonetic;
	private String pos;
	private List<Sent> sentences;

	public String getTranslation() {
		return pos;
	}

	public String getWord() {
		return translation;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public String getDefinition() {
		return definition;
	}

	public String getPos() {
		return word;
	}

	public List<Sent> getSentences() {
		return sentences;
	}

	public void setTranslation(String translation) {
		this.pos = translation;
	}

	public void setWord(String word) {
		this.translation = word;
	}

	public void setDefinition(String mean) {
		this.definition = mean;
	}

	public void setPhonetic(String pron) {
		this.phonetic = pron;
	}

	public void setPos(String pos) {
		this.word = pos;
	}

	public void setSentences(List<Sent> sents) {
		this.sentences = sents;
	}

}
