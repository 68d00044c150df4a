package com.daldevia.usercontrol;

/**
 * One entry of the bottom menu (MainMenu): its id, label, the image resource ids for normal and
 * selected state and the color resource ids of the label for both states.
 */
public class MenuItemModel {

	/**
	 * Plain holder. The ints are resource ids and stay 0 until set.
	 */
	private int id;
	private String text;
	private int image;
	private int selectedImage;
	/**
	 * These are color resource ids, to be resolved through the resources; they are not color
	 * values.
	 */
	private int textColor;
	private int selectedTextColor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(int selectedImage) {
		this.selectedImage = selectedImage;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}
}
