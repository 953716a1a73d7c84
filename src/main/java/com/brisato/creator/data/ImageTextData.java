/*
 * Holds the data of one image-and-text hotspot, extending BaseData, as a plain mutable bean whose
 * getters and setters only read and write the public fields. No value is checked or defaulted
 * here, so every field starts at the Java default (null, 0, 0f or false) until a reader fills it.
 * Any rule, such as a positive font size or a known alignment value, is up to the code that sets
 * or uses the field.
 */
package com.brisato.creator.data;

/**
 * An image-and-text hotspot as DataUtils reads it from the schema.
 */
public class ImageTextData extends BaseData {
    public String text;
    public String imagePath;
    /**
     * imageType, textMode and textAlignment are raw ints with no constants in this class, so their
     * meaning comes from the schema values DataUtils copies in.
     */
    public int imageType;
    public int textMode;
    /**
     * width, height, fontSize and the two spacing values are floats with no unit or range enforced
     * here; a zero means either that they were never set or that the schema held zero.
     */
    public float width;
    public float height;
    public float fontSize;
    public int textColor;
    public float letterSpacing;
    public float spacingMultiplier;
    public int textAlignment;
    public String textFont;
    public int intervalTime;
    /**
     * The boolean fields keep their is prefix, while the accessors are named isBold/setBold rather
     * than isIsBold. This follows the usual bean naming for booleans.
     */
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getTextMode() {
        return textMode;
    }

    public void setTextMode(int textMode) {
        this.textMode = textMode;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getSpacingMultiplier() {
        return spacingMultiplier;
    }

    public void setSpacingMultiplier(float spacingMultiplier) {
        this.spacingMultiplier = spacingMultiplier;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }
}
