package com.pritaren.stressdetective.ui;

/**
 * One food item shown in a TagCloudLinkView.
 */
public class Tag {

	/**
	 * The id is kept alongside the text; only the text is read back.
	 */
	private int id;
	private String text;

	public Tag(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
