package com.oblatia.wallpapers.utils;

/**
 * What the EGL probe found: the colour bits (red + green + blue) and the alpha bits of the config
 * chosen.
 */
public final class EglInfo {

    public final int colorSize;
    public final int alphaSize;

    public EglInfo(int colorSize, int alphaSize) {
        this.colorSize = colorSize;
        this.alphaSize = alphaSize;
    }

    @Override
    public String toString() {
        return "EglInfo[color=" + colorSize + ", alpha=" + alphaSize + "]";
    }
}
