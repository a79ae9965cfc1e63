/*
 * A plain value holder whose constructor sets all three public fields as given, with no checks on
 * type or fileName.
 */
package grammar;

/**
 * One entry of the grammar / transliteration data lists: type 0 is a text article, 1 an image;
 * fileName is the asset it reads.
 */
public class GrammarItem {
	public int type;
	public String title;
	public String fileName;

	public GrammarItem(int type, String title, String fileName) {
		this.type = type;
		this.title = title;
		this.fileName = fileName;
	}
}
