/*
 * Holds one label hotspot's text and style, extending BaseData, as a mutable bean whose getters
 * and setters only read and write the public fields. Nothing is checked or defaulted, so every
 * value starts at the Java default until the reader fills it. The text styling mirrors
 * ImageTextData (font, color, size, spacing, bold, italic, underline). In place of an image, it
 * adds a background color and a background width and height.
 */
package com.brisato.creator.data;

/**
 * A label hotspot as DataUtils reads it from the schema: text and its style.
 */
public class LabelData extends BaseData {
    public String title;
    public String textFont;
    /**
     * bgColor and textColor are plain ints; this class imposes no color format on them.
     */
    public int bgColor;
    public int textColor;
    /**
     * alignment and textEffect are raw ints with no constants here, so their valid values are
     * whatever the schema stores.
     */
    public int alignment;
    public int textEffect;
    public float fontSize;
    public float letterSpacing;
    public float spacingMultiplier;
    /**
     * bgWidth and bgHeight are floats kept apart from the text size; they are zero until set.
     */
    public float bgWidth;
    public float bgHeight;
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getTextEffect() {
        return textEffect;
    }

    public void setTextEffect(int textEffect) {
        this.textEffect = textEffect;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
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

    public float getBgWidth() {
        return bgWidth;
    }

    public void setBgWidth(float bgWidth) {
        this.bgWidth = bgWidth;
    }

    public float getBgHeight() {
        return bgHeight;
    }

    public void setBgHeight(float bgHeight) {
        this.bgHeight = bgHeight;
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
